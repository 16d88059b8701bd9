package com.rentevio.ik.filemanager;

/**
 * 占位符
 */
class Placeholder {

}
