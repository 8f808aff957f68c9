/*
 * Declares a type with no fields or methods, so instances carry no data of their own.
 */
package com.beldario.cityguides118.network.address_search;

public class GeocoderResponseMetaData {
}
