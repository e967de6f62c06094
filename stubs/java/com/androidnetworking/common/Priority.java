// Replacement for the networking library's request priority (com.androidnetworking), written from
// this app's callers, which only ask for HIGH. Requests are sent in the order they are made.
package com.androidnetworking.common;

public enum Priority {
    /**
     * Only HIGH here; the library also has LOW, MEDIUM and IMMEDIATE.
     */
    HIGH
}
