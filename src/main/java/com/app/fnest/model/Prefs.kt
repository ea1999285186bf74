/*
 * Stores user flags, settings and small lists in one private SharedPreferences file named "Prefs",
 * reading through shared and writing through one cached editor that commits after every change.
 * Main must run before any other method, because it sets the lateinit fields that all of them use.
 * Lists such as favorites, imports and languages are saved as comma-joined strings, and each add
 * or remove reads, splits and rewrites the whole string. Favorites under one name are kept as
 * three parallel lists of urls, ids and picture names.
 */
package com.app.fnest.model

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences

import com.app.fnest.App

class Prefs {
    lateinit var act: Activity
    lateinit var shared: SharedPreferences
    /**
     * One editor is reused for every write, and each setter commits it, so all the puts made in
     * one method are saved together.
     */
    lateinit var editor: SharedPreferences.Editor

    fun Main(activity: Activity){
        act = activity
        // The file is opened from App.context rather than the activity passed in, so callers see
        // the same data whichever activity calls Main.
        shared = App.context.getSharedPreferences("Prefs", Context.MODE_PRIVATE)
        editor = shared.edit()
    }

    fun GetHiden(id: Int): Boolean{
        return shared.getBoolean("hiden_$id", false)
    }

    fun SetHiden(id: Int, hidden: Boolean){
        editor.putBoolean("hiden_$id", hidden)
        editor.commit()
    }

    fun SetFontData(name: String, data: String){
        editor.putString("font_$name", data)
        editor.commit()
    }

    fun GetFontData(name: String): String?{
        // Returns "" for a font that was never stored, so callers can test for an empty string.
        return shared.getString("font_$name", "")
    }

    fun GetPin(name: String): Boolean{
        return shared.getBoolean("pin_$name", false)
    }

    fun SetPin(name: String, pin: Boolean){
        editor.putBoolean("pin_$name", pin)
        editor.commit()
    }

    fun SetTheme(theme: Int){
        editor.putInt("theme", theme)
        editor.commit()
    }

    fun GetTheme(): Int{
        return shared.getInt("theme", 0)
    }

    fun GetSubscription(): Boolean{
        val value = shared.getBoolean("subscription", false)
        return value
    }

    fun SetSubscription(str: Boolean){
        editor.putBoolean("subscription", str)
        editor.commit()
    }

    fun GetFavorite(id: Int, type: String): Boolean{
        // The key joins type and id with no separator, e.g. type "a" and id 12 give "favorite_a12".
        return shared.getBoolean("favorite_$type$id", false)
    }

    fun SetFavorite(id: Int, type: String, favorite: Boolean){
        editor.putBoolean("favorite_$type$id", favorite)
        editor.commit()
    }

    /**
     * The url, id and name lists are parallel: item i of each belongs to one favorite. Values must
     * not contain commas, or the split in RemoveFavorite misaligns them.
     */
    fun AddFavorite(id: String, url: String, name_pic: String, name: String){
        val urls = shared.getString("favorite_url_$name", "")
        val ids = shared.getString("favorite_id_$name", "")
        val pic_names = shared.getString("favorite_name_$name", "")

        var text_u = url
        var text_i = id
        var text_p = name_pic
        // Only the url list is checked for emptiness. The first favorite is stored without a
        // leading comma: adding id "7" to an empty list gives "7", and then adding "9" gives
        // "7,9".
        if(urls != ""){
            text_u = urls + "," + url
            text_i = ids + "," + id
            text_p = pic_names + "," + name_pic
        }

        editor.putString("favorite_url_$name", text_u)
        editor.putString("favorite_id_$name", text_i)
        editor.putString("favorite_name_$name", text_p)
        editor.commit()
    }

    // Rebuilds the three comma-separated lists without the entry whose id matches
    fun RemoveFavorite(id: String, name: String){
        val urls = shared.getString("favorite_url_$name", "")
        val ids = shared.getString("favorite_id_$name", "")
        val pic_names = shared.getString("favorite_name_$name", "")

        // Splitting "" gives one empty element, so an empty list makes one pass over "" and writes
        // empty strings back.
        val url_list = urls!!.split(",")
        val id_list = ids!!.split(",")
        val pic_list = pic_names!!.split(",")

        val size = id_list.size
        var text_u = ""
        var text_i = ""
        var text_p = ""
        for(i in 0 until size) {
            val item = id_list[i]
            // Every entry whose id matches is dropped. For example, ids "3,5,8" with id "5" become
            // "3,8", and the url and name lists lose the item at the same index.
            if(item != id){
                // An empty text_i means nothing has been kept yet, so the first kept entry goes in
                // without a leading comma.
                if(text_i == ""){
                    text_u = url_list[i]
                    text_i = id_list[i]
                    text_p = pic_list[i]
                }else{
                    text_u = text_u + "," + url_list[i]
                    text_i = text_i + "," + id_list[i]
                    text_p = text_p + "," + pic_list[i]
                }
            }
        }

        editor.putString("favorite_url_$name", text_u)
        editor.putString("favorite_id_$name", text_i)
        editor.putString("favorite_name_$name", text_p)
        editor.commit()
    }

    fun GetFavoriteId(name: String ): String?{
        // Like the other two favorite getters, this returns the raw comma-joined string, or ""
        // when nothing has been stored.
        return shared.getString("favorite_id_$name", "")
    }

    fun GetFavoriteUrl(name: String): String?{
        return shared.getString("favorite_url_$name", "")
    }

    fun GetFavoriteName(name: String): String?{
        return shared.getString("favorite_name_$name", "")
    }

    /**
     * No duplicate check, so the same uri can be stored twice; RemoveImport then removes every copy.
     */
    fun AddImport(uri: String, type: String){
        val text = shared.getString("import_$type", "")
        var text_n = uri
        if(text != ""){
            text_n = text + "," + uri
        }
        editor.putString("import_$type", text_n)
        editor.commit()
    }

    fun RemoveImport(uri: String, type: String){
        val text = shared.getString("import_$type", "")
        // For example, "a,b,a" with uri "a" becomes "b", because each matching copy is skipped.
        val list = text!!.split(",")
        val size = list.size
        var text_n = ""
        for(i in 0 until size) {
            val item = list[i]
            if(item != uri){
                if(text_n == ""){
                    text_n = list[i]
                }else{
                    text_n = text_n + "," + list[i]
                }
            }
        }
        editor.putString("import_$type", text_n)
        editor.commit()
    }

    fun GetImport(type: String): String?{
        return shared.getString("import_$type", "")
    }

    // Appends the language to the stored list unless it is already there
    fun SetLanguage(language: String){
        var is_new = true
        val text = shared.getString("language", "")
        var text_n = language
        if(text != ""){
            val list = text!!.split(",")
            val size = list.size
            // For example, with "en,de" stored, passing "de" leaves the list unchanged, while "fr"
            // makes it "en,de,fr".
            for(i in 0 until size) {
                val item = list[i]
                if(item == language){
                    is_new = false
                }
            }
            // Returning before any put leaves the stored list exactly as it was.
            if(!is_new) return
            text_n = text + "," + language
        }
        editor.putString("language", text_n)
        editor.commit()
    }

    fun GetLanguage(): String?{
        return shared.getString("language", "")
    }

    fun SetToken(str: String){
        editor.putString("token", str)
        editor.commit()
    }

    fun GetToken(): String?{
        // The default is the four-character text "null", not a Kotlin null, so callers testing for
        // a missing token must compare against that text.
        val value = shared.getString("token", "null")
        return value
    }

    fun SetLanguageApp(language: String){
        editor.putString("language_app", language)
        editor.commit()
    }

    fun GetLanguageApp(): String?{
        // Returns "fa" until SetLanguageApp has been called.
        return shared.getString("language_app", "fa")
    }

    /**
     * The count is read and then rewritten one higher, so the first call stores 1.
     */
    fun SetRate(){
        val value = shared.getInt("rate", 0)
        editor.putInt("rate", value + 1)
        editor.commit()
    }

    fun GetRate(): Int{
        return shared.getInt("rate", 0)
    }

    fun GetEmtiaz(): Boolean{
        return shared.getBoolean("emtiaz", false)
    }

    /**
     * Only ever stores true; nothing in this class sets it back to false.
     */
    fun SetEmtiaz(){
        editor.putBoolean("emtiaz", true)
        editor.commit()
    }
}
