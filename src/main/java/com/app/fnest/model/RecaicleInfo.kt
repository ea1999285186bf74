/*
 * One font-list entry that RecaicleAdapter reads; its fields stay 0 or empty strings until filled
 * in.
 */
package com.app.fnest.model

class RecaicleInfo {
    var id = 0
    var title = ""
    var end = 0
    var name = ""
    var look = 0
    var newFont = 0
    var font = ""
}
