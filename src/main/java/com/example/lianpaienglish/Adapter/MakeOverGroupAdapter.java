/*
 * Declares an empty class with no fields or methods.
 */
package com.example.lianpaienglish.Adapter;

public class MakeOverGroupAdapter {
}
