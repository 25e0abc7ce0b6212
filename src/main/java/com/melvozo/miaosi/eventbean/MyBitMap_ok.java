/*
 * Empty class with no fields or methods, so it carries no data.
 */
package com.melvozo.miaosi.eventbean;

public class MyBitMap_ok {

}
