/*
 * Empty final class; it declares no constants or other members.
 */
package com.rentevio.whiteboard;

public final class Constants
{
}
