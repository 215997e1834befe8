package com.ixtavik.bj60Box.pay;

/**
 * MainActivity keeps a field of this type and calls nothing on it; no purchase is made here.
 */
public class BillingManager {
}
