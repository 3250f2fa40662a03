// Stand-in for the Tapjoy SDK's TJError: the message of a failed placement request.
package com.tapjoy;

public class TJError {
    public String message;
}
