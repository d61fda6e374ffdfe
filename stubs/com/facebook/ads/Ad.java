// Stand-in for Meta Audience Network: an ad of any format.
package com.facebook.ads;

public interface Ad {
}
