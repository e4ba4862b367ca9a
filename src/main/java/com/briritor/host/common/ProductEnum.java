/*
 * Lists seven product identifiers as plain constants with no fields or behaviour.
 */
package com.briritor.host.common;

public enum ProductEnum {
    FIMIAPP,

    X8S,

    X8H,

    X8M,

    RXD,

    GH2,

    X8P;


}
