/*
 * Runs a font-editing panel inside an activity: Main binds the views, hooks a color picker to the
 * sample image, then builds the font list, the color palette and the background strip. GetFont
 * fetches font metadata and stores one comma-separated record per font file name in Prefs. It then
 * starts DownloadFont, which walks array_date one index at a time through count, with
 * DownloadFinish advancing it. After the last index it hides the progress bar and SetRecycle
 * rebuilds the list from the files on disk and those stored records. ShowColor, ShowBackground and
 * ShowFont switch which one of the three panels is visible.
 */
package com.app.fnest.model

import android.app.Activity
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.app.fnest.App
import com.app.fnest.R
import com.app.fnest.activity.MainActivity
import com.app.fnest.api.ApiInterface
import com.app.fnest.api.RetrofitClient
import com.app.fnest.api.ServerData
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

import java.io.File

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Every lateinit field is assigned in Main or in the methods it calls, so Main must run before any
 * other method is used.
 */
class FontDate {

    /**
     * Index into array_date for the sequential download chain. It only grows and is never reset
     * here.
     */
    var count = 0
    /**
     * Language title of the last header SetData emitted, so that consecutive fonts with the same
     * title share one header.
     */
    var title = ""
    /**
     * Starts at 2 because SetRecycle seeds two placeholder entries; SetData compares it to 2 to
     * give the pin header to the first pinned font only.
     */
    var conter = 2

    lateinit var act: Activity
    lateinit var prefs: Prefs

    lateinit var progress_bar_font: ProgressBar
    lateinit var img_sample: ImageView
    lateinit var li_color: LinearLayout
    lateinit var li_background: LinearLayout
    lateinit var re_font: RecyclerView

    lateinit var recaicleInfo: RecaicleInfo
    lateinit var adapter: RecaicleAdapter
    lateinit var layoutManager: LinearLayoutManager

    /**
     * Rows for RecaicleAdapter: two placeholders with ids 0 and 1, then pinned fonts, then fonts
     * grouped by language title.
     */
    lateinit var arrayInfo: ArrayList<RecaicleInfo>

    lateinit var array_all_image: ArrayList<CustomBack>

    lateinit var array_color: ArrayList<Int>

    /**
     * Server font list, filled by GetFont and read by DownloadFont at index count.
     */
    lateinit var array_date: ArrayList<ServerData.Date>

    /**
     * Prefs is set up before SetRecycle because SetRecycle reads pins and font records. The list
     * is first built from fonts already on disk and is rebuilt after GetFont's downloads finish.
     */
    fun Main(activity: Activity) {

        act = activity
        prefs = Prefs()
        prefs.Main(activity)

        progress_bar_font = act.findViewById(R.id.progress_bar_font)

        img_sample = act.findViewById(R.id.img_sample)

        li_color = act.findViewById(R.id.li_color)
        // The color and background panels start hidden, so the font list is the visible panel.
        li_color.visibility = View.GONE

        li_background = act.findViewById(R.id.li_background)
        li_background.visibility = View.GONE

        re_font = act.findViewById(R.id.re_font)

        img_sample.setOnClickListener {

            val up = ColorPickerPopUp(act)
            up.apply {
                setShowAlpha(true)
                setDefaultColor(act.resources.getColor(R.color.black))
                setDialogTitle(act.getString(R.string.select_color))
                setNegativeButtonText(act.getString(R.string.close))
                setPositiveButtonText(act.getString(R.string.ok))
                setOnPickColorListener(object : ColorPickerPopUp.OnPickColorListener {
                    // The picked ARGB int is passed on as a Float under the key "color".
                    override fun onColorPicked(color: Int) {
                        (activity as MainActivity).SetChangeSetting(color.toFloat(), "color")
                    }

                    override fun onCancel() {
                        up.dismissDialog()
                    }
                })
                show()
            }
        }

        SetRecycle()
        SetColor()
        GetFont()
        GetBackFont()
    }

    /**
     * Fills the palette from color resources in a fixed order; ShowColor turns each entry into a
     * swatch.
     */
    fun SetColor() {

        array_color = ArrayList()

        array_color.add(act.resources.getColor(R.color.palet_1))
        array_color.add(act.resources.getColor(R.color.palet_2))
        array_color.add(act.resources.getColor(R.color.palet_3))
        array_color.add(act.resources.getColor(R.color.palet_4))
        array_color.add(act.resources.getColor(R.color.palet_5))
        array_color.add(act.resources.getColor(R.color.palet_6))
        array_color.add(act.resources.getColor(R.color.palet_7))
        array_color.add(act.resources.getColor(R.color.palet_8))

        array_color.add(act.resources.getColor(R.color.palet_10))
        array_color.add(act.resources.getColor(R.color.palet_11))
        array_color.add(act.resources.getColor(R.color.palet_12))
        array_color.add(act.resources.getColor(R.color.palet_13))
        array_color.add(act.resources.getColor(R.color.palet_14))
        array_color.add(act.resources.getColor(R.color.palet_15))
        array_color.add(act.resources.getColor(R.color.palet_16))
        array_color.add(act.resources.getColor(R.color.palet_17))
        array_color.add(act.resources.getColor(R.color.palet_18))
        array_color.add(act.resources.getColor(R.color.palet_19))
        array_color.add(act.resources.getColor(R.color.palet_20))
        array_color.add(act.resources.getColor(R.color.palet_21))
        array_color.add(act.resources.getColor(R.color.palet_22))
        array_color.add(act.resources.getColor(R.color.palet_23))
        array_color.add(act.resources.getColor(R.color.palet_24))
        array_color.add(act.resources.getColor(R.color.palet_25))
        array_color.add(act.resources.getColor(R.color.palet_26))
        array_color.add(act.resources.getColor(R.color.palet_27))
        array_color.add(act.resources.getColor(R.color.palet_28))
        array_color.add(act.resources.getColor(R.color.palet_29))
        array_color.add(act.resources.getColor(R.color.palet_30))
        array_color.add(act.resources.getColor(R.color.palet_31))
        array_color.add(act.resources.getColor(R.color.palet_32))
        array_color.add(act.resources.getColor(R.color.palet_33))
        array_color.add(act.resources.getColor(R.color.palet_34))
        array_color.add(act.resources.getColor(R.color.palet_35))
        array_color.add(act.resources.getColor(R.color.palet_36))
        array_color.add(act.resources.getColor(R.color.palet_37))
    }

    /**
     * array_date is recreated before the request, so it holds only the latest response. The
     * callback does nothing unless the response is successful with a non-empty body.
     */
    fun GetFont() {

        array_date = ArrayList()

        RetrofitClient.getRetrofitInstance().create(ApiInterface::class.java).get_font().enqueue(object : Callback<List<ServerData.Date>> {

            override fun onResponse(
                call: Call<List<ServerData.Date>>,
                response: Response<List<ServerData.Date>>
            ) {

                if (response.isSuccessful) {
                    if (response.body() != null) {
                        if (response.body()!!.isNotEmpty()) {

                            array_date.addAll(response.body()!!)

                            val data = response.body()!!
                            // The language preference is first set to a fixed label and then set
                            // once per font title. SetRecycle later splits it on commas and uses
                            // the order of the parts as the order of the groups.
                            prefs.SetLanguage("انگلیسی")

                            for (i in data.indices) {
                                // Stored per font file as: id,title,image,look,newFont,font
                                var str =
                                    "${data[i].id},${data[i].title},${data[i].image},${data[i].look},${data[i].newFont},${data[i].font}"
                                // Keyed by the font file name, the same name DownloadFont saves
                                // under and SetRecycle looks up. No field may contain a comma,
                                // because readers split the record into exactly these six parts by
                                // position.
                                prefs.SetFontData("${data[i].font}", str)
                                prefs.SetLanguage(data[i].title!!)
                            }

                            progress_bar_font.visibility = View.VISIBLE

                            // Starts the chain at the current count; when the chain ends,
                            // SetRecycle runs again.
                            DownloadFont()
                        }
                    }
                }
            }

            // A network failure logs the error and shows the internet toast; array_date stays
            // empty, so no download starts.
            override fun onFailure(call: Call<List<ServerData.Date>>?, t: Throwable?) {
                t!!.printStackTrace()
                Log.e(App.logName, t.toString())
                App.ShowToastError(act.getString(R.string.internet))
            }
        })
    }

    /**
     * Builds one CustomBack view per server item and appends it to both array_all_image and
     * li_background.
     */
    fun GetBackFont() {

        RetrofitClient.getRetrofitInstance().create(ApiInterface::class.java).get_back_font().enqueue(object : Callback<List<ServerData.Date>> {

            override fun onResponse(
                call: Call<List<ServerData.Date>>,
                response: Response<List<ServerData.Date>>
            ) {

                if (response.isSuccessful) {
                    if (response.body() != null) {
                        if (response.body()!!.isNotEmpty()) {

                            val data = response.body()!!

                            array_all_image = ArrayList()

                            for (i in data.indices) {

                                val customBack = CustomBack(act)
                                // Glide loads the image into the button asynchronously, caching on
                                // disk with its automatic strategy.
                                Glide.with(act).load(data[i].image!!)
                                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                    .into(customBack.img_btn)
                                // A type_name of "0" means no drawable. Any other value is
                                // resolved as a drawable resource name in this package, and
                                // getIdentifier returns 0 when no such name exists.
                                if (data[i].type_name == "0")
                                    customBack.id_2 = 0
                                else
                                    customBack.id_2 = act.resources.getIdentifier(
                                        data[i].type_name,
                                        "drawable",
                                        act.packageName
                                    )
                                customBack.look = data[i].look!!
                                customBack.index = data[i].index!!
                                // For items with look equal to 1, img_look is made visible only
                                // when the subscription check returns false.
                                if (data[i].look == 1)
                                    if (!prefs.GetSubscription())
                                        customBack.img_look.visibility = View.VISIBLE

                                array_all_image.add(customBack)

                                li_background.addView(customBack)

                            }

                        }
                    }
                }
            }

            override fun onFailure(call: Call<List<ServerData.Date>>?, t: Throwable?) {
                t!!.printStackTrace()
                Log.e(App.logName, t.toString())
                App.ShowToastError(act.getString(R.string.internet))
            }
        })
    }

    /**
     * Resetting title and conter lets each rebuild start its headers fresh, as if no header had
     * been emitted yet.
     */
    fun SetRecycle() {

        title = ""
        conter = 2

        arrayInfo = ArrayList()

        // The two placeholder rows with ids 0 and 1 always come before any font row.
        for (i in 0..1) {
            recaicleInfo = RecaicleInfo()
            recaicleInfo.id = i
            arrayInfo.add(recaicleInfo)
        }

        val directory = File(App.pathFontZarin)
        if (directory.exists()) {
            val files: Array<out File>? = directory.listFiles()

            for (i in files!!.indices) {

                // Pinned files are added first, in directory listing order. For example, with
                // languages "A,B" and files f1(A), f2(B) and pinned f3(A), the rows after the
                // placeholders are f3 under the pin header, f1 under the A header and f2 under the
                // B header.
                if (prefs.GetPin(files[i].name)) {
                    SetData(files[i], true)
                }
            }

            // An empty language preference means only the pinned fonts are listed.
            if (prefs.GetLanguage() != "") {

                val str_array = prefs.GetLanguage()!!.split(",")

                for (j in str_array.indices) {

                    for (k in files.indices) {
                        Log.e(App.logName, files[k].name)
                        val str = prefs.GetFontData(files[k].name).toString()
                        if (str != "") {
                            val info = str.split(",")

                            // Field 1 of the stored record is the language title, so each pass
                            // over the files collects one language group in preference order.
                            if (info[1] == str_array[j]) {

                                if (!prefs.GetPin(files[k].name)) {
                                    SetData(files[k], false)
                                }
                            }
                        }
                    }
                }
            }

        }

        // Horizontal list. The one-pixel scroll and its reverse that follow leave the position
        // unchanged.
        layoutManager = LinearLayoutManager(act, RecyclerView.HORIZONTAL, false)
        re_font.layoutManager = layoutManager
        adapter = RecaicleAdapter(act, arrayInfo)
        re_font.adapter = adapter
        re_font.smoothScrollBy(0, 1)
        re_font.smoothScrollBy(0, -1)

    }

    /**
     * Turns a stored record into a RecaicleInfo row. Files with no stored record, which read back
     * as an empty string, are skipped.
     */
    fun SetData(file: File, pin: Boolean) {


        val str = prefs.GetFontData(file.name).toString()
        if (str != "") {
            val info = str.split(",")

            recaicleInfo = RecaicleInfo()

            // An unpinned font gets a header, with end set to 1, only when its title differs from
            // the previous row's title. The known language labels map to string resources, and any
            // other title is shown as it is.
            if (!pin) {

                if (title != info[1]) {
                    title = info[1]

                    if (info[1] == "فارسی")
                        recaicleInfo.title = act.getString(R.string.farsi)
                    else if (info[1] == "انگلیسی")
                        recaicleInfo.title = act.getString(R.string.english)
                    else if (info[1] == "عربی")
                        recaicleInfo.title = act.getString(R.string.arabic)
                    else if (info[1] == "ترکیه")
                        recaicleInfo.title = act.getString(R.string.turkis)
                    else if (info[1] == "هندی")
                        recaicleInfo.title = act.getString(R.string.indian)
                    else if (info[1] == "روسیه")
                        recaicleInfo.title = act.getString(R.string.russia)
                    else if (info[1] == "چینی")
                        recaicleInfo.title = act.getString(R.string.chinese)
                    else if (info[1] == "import")
                        recaicleInfo.title = act.getString(R.string.importt)
                    else
                        recaicleInfo.title = info[1]

                    recaicleInfo.end = 1
                } else {
                    recaicleInfo.title = ""
                    recaicleInfo.end = 0
                }

            } else if (pin && conter == 2) {
                // Only the first pinned row gets the pin header, because conter is still 2 at that
                // point. Later pinned rows keep the title and end defaults of RecaicleInfo.
                recaicleInfo.title = act.getString(R.string.pin)
                recaicleInfo.end = 1
            }

            // Fields 0, 3 and 4 must be integer text, or toInt throws.
            recaicleInfo.id = info[0].toInt()
            recaicleInfo.name = info[2]
            recaicleInfo.look = info[3].toInt()
            recaicleInfo.newFont = info[4].toInt()
            recaicleInfo.font = info[5]

            arrayInfo.add(recaicleInfo)
            conter += 1
        }

    }

    /**
     * Processes one array_date entry per call and is re-entered through DownloadFinish until count
     * reaches the size.
     */
    fun DownloadFont() {

        if (count < array_date.size) {

            val name = array_date[count].font
            val font = array_date[count].type_name
            var dir = File(App.pathFontZarin)
            if (!dir.exists())
                dir.mkdirs()

            val file = File(App.pathFontZarin + name)

            // A name that resolves outside the font directory, such as "../x.ttf", is skipped
            // rather than written.
            if (!isInsideDir(dir, file)) {
                DownloadFinish()
            } else if (!file.exists() && !prefs.GetHiden(array_date[count].id!!)) {
                // The URL is url_font, then type_name, then "/", then the file name.
                DownloadTask(act, null, file.absolutePath, "font", 0).execute(App.url_font + font + "/" + name)
            } else
                DownloadFinish()
        } else {
            // Reached once every entry has been handled, so the list is rebuilt to include the
            // newly saved files.
            progress_bar_font.visibility = View.GONE
            SetRecycle()
        }
    }

    /**
     * Advances to the next entry and continues the chain. It recurses once per skipped entry.
     */
    fun DownloadFinish() {
        count += 1
        DownloadFont()
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first.
     */
    private fun isInsideDir(dir: File, file: File): Boolean {
        return try {
            val base = dir.canonicalFile.path
            // The trailing separator stops a sibling such as /a/fonts2/x from matching the base
            // /a/fonts.
            val prefix = if (base.endsWith(File.separator)) base else base + File.separator
            file.canonicalFile.path.startsWith(prefix)
        } catch (e: java.io.IOException) {
            false
        }
    }

    /**
     * Opens the color panel and hides the other two; calling it again while the panel is already
     * visible does nothing.
     */
    fun ShowColor() {

        if (li_color.visibility == View.GONE) {

            re_font.visibility = View.GONE
            li_color.visibility = View.VISIBLE
            li_background.visibility = View.GONE

            // A child count of 1 is treated as not yet filled. After the first fill the count is
            // larger, so the swatches are added only once.
            if (li_color.childCount == 1) {

                for (i in array_color.indices) {

                    val custom_color = CustomColor(act)
                    custom_color.color = array_color[i]
                    custom_color.card_color.setCardBackgroundColor(array_color[i])

                    li_color.addView(custom_color)
                }
            }

        }
    }

    /**
     * Shows only the background strip. Its items are added by GetBackFont, not here.
     */
    fun ShowBackground() {

        if (li_background.visibility == View.GONE) {

            re_font.visibility = View.GONE
            li_color.visibility = View.GONE
            li_background.visibility = View.VISIBLE
        }
    }

    /**
     * Shows the font list again and hides the color and background panels.
     */
    fun ShowFont() {

        if (re_font.visibility == View.GONE) {
            re_font.visibility = View.VISIBLE
            li_color.visibility = View.GONE
            li_background.visibility = View.GONE
        }
    }
}
