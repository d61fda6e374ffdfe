package com.melteno.common.model.json

interface JsonFetcher {
    /**
     * The body at url, read synchronously; "" when there is nothing to read. Throws when the server
     * answers with an error (FileNotFoundException for a 404).
     */
    fun fetchJsonFromUrl(url: String): String
}
