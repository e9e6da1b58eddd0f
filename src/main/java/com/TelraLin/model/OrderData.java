package com.TelraLin.model;

/**
 * What the items of one order share; the rows of an order hold the same instance.
 */
public class OrderData {
}
