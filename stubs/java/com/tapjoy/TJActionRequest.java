// Stand-in for the Tapjoy SDK's TJActionRequest: only passed through the listener callbacks.
package com.tapjoy;

public interface TJActionRequest {
}
