/*
 * Declares an empty class with no fields, methods or base type.
 */
package com.example.lianpaienglish.Adapter;

public class HobbyAdapter {
}
