/*
 * Declares an empty class with no fields, constructors or methods of its own.
 */
package com.telvaza.timerapplication;

public class Note {
}
