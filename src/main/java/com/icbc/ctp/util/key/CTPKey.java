package com.icbc.ctp.util.key;

/**
 * Base of the key-name constants of requests and contexts; each layer adds its own names.
 */
public class CTPKey {
}
