/*
 * Declares the DbManager class in the db package, with no fields or methods.
 */
package com.quaretec.amsterdam.db;

public class DbManager {
}
