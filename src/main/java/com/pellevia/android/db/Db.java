/*
 * Declares a Db class with no members.
 */
package com.pellevia.android.db;

public class Db {

}
