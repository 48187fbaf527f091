/*
 * Declares an empty interface ISender, visible only within this package.
 */
package cn.selronia.airserver;

interface ISender {
}
