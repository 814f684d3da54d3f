// Stand-in for SmartFox's SFSException (outside code, not served): what an event listener may throw.
package com.smartfoxserver.v2.exceptions;

public class SFSException extends Exception {
}
