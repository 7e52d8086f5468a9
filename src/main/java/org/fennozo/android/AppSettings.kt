/*
 * Declares a singleton object that currently holds no members.
 */
package org.fennozo.android

object AppSettings {

}
