package com.rentevio.ik.filemanager;

/**
 * Declares no fields or methods.
 */
class Placeholder2
{
}
