package com.efun.sdk.entrance.entity;

/** Stand-in for the Efun SDK: the customer service request. */
public class EfunCustomerServiceEntity extends EfunEntity<Void> {
}
