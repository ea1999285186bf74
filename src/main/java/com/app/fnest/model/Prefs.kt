package com.app.fnest.model

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences

import com.app.fnest.App

/**
 * Main must run before any other call, since shared and editor are lateinit and throw until set.
 */
class Prefs {
    lateinit var act: Activity
    lateinit var shared: SharedPreferences
    lateinit var editor: SharedPreferences.Editor

    fun Main(activity: Activity){
        act = activity
        // Storage comes from App.context, not the passed activity, so every instance reads and
        // writes the same "Prefs" file.
        shared = App.context.getSharedPreferences("Prefs", Context.MODE_PRIVATE)
        editor = shared.edit()
    }

    fun GetHiden(id: Int): Boolean{
        val value = shared.getBoolean("hiden_$id", false)
        return value
    }

    fun SetHiden(id: Int, bo: Boolean){
        editor.putBoolean("hiden_$id", bo)
        // commit writes synchronously, so the value is on disk when this returns.
        editor.commit()
    }

    fun SetFontData(name: String, str: String){
        editor.putString("font_$name", str)
        editor.commit()
    }

    fun GetFontData(name: String): String?{
        val value = shared.getString("font_$name", "")
        return value
    }

    fun GetPin(name: String): Boolean{
        val value = shared.getBoolean("pin_$name", false)
        return value
    }

    fun SetPin(name: String, co: Boolean){
        editor.putBoolean("pin_$name", co)
        editor.commit()
    }

    fun SetTheme(str: Int){
        editor.putInt("theme", str)
        editor.commit()
    }

    fun GetTheme(): Int{
        val theme = shared.getInt("theme", 0)
        return theme
    }

    fun GetSubscription(): Boolean{
        val value = shared.getBoolean("subscription", false)
        return value
    }

    fun SetSubscription(str: Boolean){
        editor.putBoolean("subscription", str)
        editor.commit()
    }

    fun GetFavorite(id: Int, str: String): Boolean{
        // The key joins str and id with no separator, e.g. str "a" and id 12 give "favorite_a12".
        val value = shared.getBoolean("favorite_$str$id", false)
        return value
    }

    fun SetFavorite(id: Int, str: String, bo: Boolean){
        editor.putBoolean("favorite_$str$id", bo)
        editor.commit()
    }

    /**
     * The url, id and name lists are parallel: item i of each belongs to one favorite. Values must
     * not contain commas, or the split in LowFavorite misaligns them.
     */
    fun AddFavorite(id: String, url: String, name_pic: String, name: String){
        val ux = shared.getString("favorite_url_$name", "")
        val idx = shared.getString("favorite_id_$name", "")
        val name_pic_x = shared.getString("favorite_name_$name", "")

        var text_u = url
        var text_i = id
        var text_p = name_pic
        // Only the url list is tested for emptiness; the other two are assumed to be empty or
        // non-empty together with it.
        if(ux != ""){
            // With "u1,u2" stored, adding "u3" gives "u1,u2,u3".
            text_u = ux + "," + url
            text_i = idx + "," + id
            text_p = name_pic_x + "," + name_pic
        }

        editor.putString("favorite_url_$name", text_u)
        editor.putString("favorite_id_$name", text_i)
        editor.putString("favorite_name_$name", text_p)
        editor.commit()
    }

    // Rebuilds the three comma-separated lists without the entry whose id matches
    fun LowFavorite(id: String, name: String){
        val ux = shared.getString("favorite_url_$name", "")
        val idx = shared.getString("favorite_id_$name", "")
        val name_pic_x = shared.getString("favorite_name_$name", "")

        val listxu = ux!!.split(",")
        val listxi = idx!!.split(",")
        val listxp = name_pic_x!!.split(",")

        // Iterates over the id list and reads the same index from the other two, so those must
        // have at least as many items.
        val size = listxi.size
        var text_u = ""
        var text_i = ""
        var text_p = ""
        for(i in 0 until size) {
            val io = listxi[i]
            // Every entry with this id is dropped, not just the first. With nothing stored, split
            // gives [""], so the result stays empty.
            if(io != id){
                if(text_i == ""){
                    text_u = listxu[i]
                    text_i = listxi[i]
                    text_p = listxp[i]
                }else{
                    text_u = text_u + "," + listxu[i]
                    text_i = text_i + "," + listxi[i]
                    text_p = text_p + "," + listxp[i]
                }
            }
        }

        editor.putString("favorite_url_$name", text_u)
        editor.putString("favorite_id_$name", text_i)
        editor.putString("favorite_name_$name", text_p)
        editor.commit()
    }

    fun GetFavoriteId(name: String ): String?{
        val value = shared.getString("favorite_id_$name", "")
        return value
    }

    fun GetFavoriteUrl(name: String): String?{
        val value = shared.getString("favorite_url_$name", "")
        return value
    }

    fun GetFavoriteName(name: String): String?{
        val value = shared.getString("favorite_name_$name", "")
        return value
    }

    /**
     * No duplicate check, so the same uri can be stored twice; LowImport then removes every copy.
     */
    fun AddImport(uri: String, str: String){
        val text = shared.getString("import_$str", "")
        var text_n = uri
        if(text != ""){
            text_n = text + "," + uri
        }
        editor.putString("import_$str", text_n)
        editor.commit()
    }

    fun LowImport(uri: String, str: String){
        val text = shared.getString("import_$str", "")
        val list = text!!.split(",")
        val size = list.size
        var text_n = ""
        for(i in 0 until size) {
            val io = list[i]
            if(io != uri){
                if(text_n == ""){
                    text_n = list[i]
                }else{
                    text_n = text_n + "," + list[i]
                }
            }
        }
        editor.putString("import_$str", text_n)
        editor.commit()
    }

    fun GetImport(str: String): String?{
        val value = shared.getString("import_$str", "")
        return value
    }

    // Appends the language to the stored list unless it is already there
    fun SetLanguage(str: String){
        var type = true
        val text = shared.getString("language", "")
        var text_n = str
        if(text != ""){
            val list = text!!.split(",")
            val size = list.size
            for(i in 0 until size) {
                val io = list[i]
                if(io == str){
                    type = false
                }
            }
            // An existing entry leaves the stored list untouched.
            if(!type) return
            text_n = text + "," + str
        }
        editor.putString("language", text_n)
        editor.commit()
    }

    fun GetLanguage(): String?{
        val value = shared.getString("language", "")
        return value
    }

    fun SetToken(str: String){
        editor.putString("token", str)
        editor.commit()
    }

    fun GetToken(): String?{
        // Without a stored token this returns the text "null", not a Kotlin null.
        val value = shared.getString("token", "null")
        return value
    }

    fun SetLanguageApp(str: String){
        editor.putString("language_app", str)
        editor.commit()
    }

    fun GetLanguageApp(): String?{
        // Defaults to "fa" when no app language is stored.
        val value = shared.getString("language_app", "fa")
        return value
    }

    fun SetRate(){
        val value = shared.getInt("rate", 0)
        // Each call adds one to a stored counter that starts at 0.
        editor.putInt("rate", value + 1)
        editor.commit()
    }

    fun GetRate(): Int{
        val value = shared.getInt("rate", 0)
        return value
    }

    fun GetEmtiaz(): Boolean{
        val value = shared.getBoolean("emtiaz", false)
        return value
    }

    fun SetEmtiaz(){
        editor.putBoolean("emtiaz", true)
        editor.commit()
    }
}
