/*
 * Runs the editor screen where the user types into a stack of CustomEditeText fields and copies
 * the styled result as an image. The fields live in array_edt and, at the same indexes, as
 * children of li_edit; shared fields such as tf, size, color, bg, index, gravity and letter hold
 * the current style, which SetNewEdt gives to each new field and the Set... and ChangeEdt methods
 * push to every existing one, most of these ending in SetBackImage. Copying runs DialogCopy,
 * PermissCopy, SetViewToImage, SaveToFile and CopyGboard in turn, with the chosen target carried
 * in type. Picked images, stickers and fonts return through onActivityResult by request code, and
 * Retrofit callbacks update App.ip and the stored subscription flag.
 */
package com.app.fnest.activity

import android.Manifest
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.FileProvider
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import com.app.fnest.App
import com.app.fnest.R
import com.app.fnest.api.ApiInterface
import com.app.fnest.api.RetrofitClient
import com.app.fnest.api.ServerData
import com.app.fnest.dialog.DialogFont
import com.app.fnest.dialog.DialogOnline
import com.app.fnest.model.CustomBackImport
import com.app.fnest.model.CustomEditeText
import com.app.fnest.model.CustomStickerImport
import com.app.fnest.model.DownloadTask
import com.app.fnest.model.FontDate
import com.app.fnest.model.Prefs
import com.app.fnest.model.SettingFont
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.Locale
import java.util.Random
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MainActivity : AppCompatActivity() {
    lateinit var txt_back: TextView
    lateinit var txt_color: TextView
    lateinit var txt_font: TextView
    lateinit var mContImage: RelativeLayout
    lateinit var img_back_font: ImageView
    lateinit var img_center: ImageView
    lateinit var img_del: ImageView
    lateinit var img_setting: ImageView
    lateinit var img_setting_font: ImageView
    lateinit var seekbar: SeekBar
    lateinit var li_edit: LinearLayout
    lateinit var txt_copy: TextView
    lateinit var card_online: CardView
    lateinit var card_shop: CardView
    lateinit var re_back: RelativeLayout
    lateinit var prefs: Prefs
    lateinit var dialogOnline: DialogOnline
    lateinit var dialogFont: DialogFont
    lateinit var imm: InputMethodManager
    lateinit var fontDate: FontDate
    lateinit var settingFont: SettingFont
    /**
     * Extra pixels from R.dimen.size_back, added to both dimensions of li_edit in SetBackImage;
     * e.g. a 600 by 200 px stack with 40 gives a 640 by 240 back image.
     */
    var size_plas=0
    /**
     * Copy target key that a DialogCopy button sets before PermissCopy runs; SaveToFile uses it to
     * pick the file name and DialogCopyInsta to pick the hint text.
     */
    var type=""
    var color = 0
    /**
     * Resource id of the chosen background; index holds its mode from SetBackFont, and SetNewEdt
     * re-applies it to new fields only for modes 1 and 2.
     */
    var bg = 0
    var index = 0
    /**
     * Text alignment: 0 center, 1 right, 2 left, cycled by img_center.
     */
    var gravity = 0
    /**
     * Spaces per letter from the last "letter" setting; SetChangeSetting compares the next value
     * with it to choose how to rebuild the text.
     */
    var letter = 0
    /**
     * Text size in sp shared by all fields; the seekbar's progress becomes this value as it is.
     */
    var size = 16f
    /**
     * Together with look_back, marks whether the font or background in use came with look 1; when
     * Prefs reports no subscription, either flag sends copying to DialogSubscription instead of
     * DialogCopy.
     */
    var look_font=false
    var look_back=false
    /**
     * Chunk size in bytes for copystream, 2048.
     */
    val BUFFER_SIZE = 1024 * 2
    lateinit var array_edt:ArrayList<CustomEditeText>
    /**
     * Last split made by the "word" setting; only its size is used, as the count of an inner loop.
     */
    var words:List<String> = listOf()
    lateinit var tf: Typeface

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setContentView so the resources the layout reads already use the locale
        // stored in Prefs; it builds its own Prefs because prefs is not assigned yet at this
        // point.
        SetLangouch()
        setContentView(R.layout.activity_main)

        prefs= Prefs()
        prefs.Main(this)
        fontDate= FontDate()
        fontDate.Main(this)
        settingFont = SettingFont()
        settingFont.Main(this)
        size_plas = resources.getDimensionPixelSize(R.dimen.size_back)
        dialogFont=DialogFont()
        seekbar = findViewById(R.id.seekbar)
        re_back = findViewById(R.id.re_back)
        // Pads re_back by the status and navigation bar insets so the content stays between them;
        // the insets are returned unchanged so children still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(re_back) { view : View, insets : WindowInsetsCompat ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.updatePadding(
                top = systemBars.top,
                bottom = systemBars.bottom,
            )
            insets
        }
        imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        // Default typeface for every field until SetTypeface loads a file from App.pathFontZarin.
        tf = Typeface.createFromAsset(assets, "iransans_medium.ttf")
        color = resources.getColor(R.color.black)
        img_back_font = findViewById(R.id.img_back_font)

        mContImage = findViewById(R.id.re_view)
        li_edit = findViewById(R.id.li_edit)
        // The list must exist before SetNewEdt(0) adds the first field, so the editor starts with
        // exactly one empty field at position 0.
        array_edt = ArrayList()
        SetNewEdt(0)

        // Tapping the stack area raises the keyboard for the first field, whichever field last had
        // focus.
        li_edit.setOnClickListener {
            imm.showSoftInput(array_edt[0].edt_font, InputMethodManager.SHOW_IMPLICIT)
        }

        card_online = findViewById(R.id.card_online)
        // Each tap builds a new DialogOnline and keeps it in dialogOnline, which onActivityResult
        // later fills with imported stickers and backgrounds, so those imports need the dialog to
        // have been opened first.
        card_online.setOnClickListener {
            dialogOnline=DialogOnline()
            dialogOnline.OnlineDialog(this)
        }

        card_shop = findViewById(R.id.card_shop)
        // The shop opens only if App.ip is true; until GetIp's reply arrives the flag keeps
        // whatever value App gave it.
        card_shop.setOnClickListener {
            if (App.ip){
                val intent = Intent(this, ShopBazaar::class.java)
                startActivity(intent)
            }else{
                App.ShowToastError(getString(R.string.ip))
            }
        }
        
        img_setting=findViewById(R.id.img_setting)
        // Setting is started and this activity finished, so the typed text and styles are not kept
        // behind it.
        img_setting.setOnClickListener {
            val intent = Intent(this, Setting::class.java)
            startActivity(intent)
            finish()
        }

        txt_copy = findViewById(R.id.txt_copy)
        // Scans for the first non-empty field. Finding one goes to DialogSubscription when a
        // locked font or background is used without subscription, otherwise to DialogCopy, and
        // returns; the error toast shows only when every field is empty.
        txt_copy.setOnClickListener {
            for (i in 0 until array_edt.size) {
                if (array_edt[i].edt_font.text.toString() == "") {
                } else {
                    if (look_font && !prefs.GetSubscription()){
                        DialogSubscription("copy")
                    }else if(look_back && !prefs.GetSubscription()){
                        DialogSubscription("copy")
                    }else{
                        DialogCopy()
                    }
                    return@setOnClickListener
                }
            }
            App.ShowToastError(getString(R.string.copy))
        }
        
        seekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Progress becomes the sp size of every field, e.g. progress 24 sets all fields to 24
            // sp, and then the back image is resized to the new stack.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                size = progress.toFloat()
                for (i in 0 until array_edt.size) {
                    array_edt[i].edt_font.textSize = size
                }
                SetBackImage()
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        img_setting_font=findViewById(R.id.img_setting_font)
        img_setting_font.setOnClickListener {
            settingFont.AnimationIn()
        }
        img_center = findViewById(R.id.img_center)
        // Steps 0, 1, 2 and back to 0, shows the matching icon and applies the alignment to
        // existing fields; fields added later get it from SetNewEdt.
        img_center.setOnClickListener {
            gravity++
            if (gravity>2){
                gravity=0
            }
            if (gravity == 0) {
                img_center.setImageResource(R.drawable.text_center)
            } else if (gravity == 1) {
                img_center.setImageResource(R.drawable.text_right)
            } else{
                img_center.setImageResource(R.drawable.text_left)
            }
            ChangeEdt("gravity")
        }
        txt_back = findViewById(R.id.txt_back)
        // The three tabs share one pattern: the tapped tab gets back_bottom_true, the other two
        // get back_bottom, and FontDate shows the matching panel.
        txt_back.setOnClickListener {
            txt_back.setBackgroundResource(R.drawable.back_bottom_true)
            txt_font.setBackgroundResource(R.drawable.back_bottom)
            txt_color.setBackgroundResource(R.drawable.back_bottom)
            fontDate.ShowBackground()
        }
        txt_font = findViewById(R.id.txt_font)
        txt_font.setOnClickListener {
            txt_font.setBackgroundResource(R.drawable.back_bottom_true)
            txt_back.setBackgroundResource(R.drawable.back_bottom)
            txt_color.setBackgroundResource(R.drawable.back_bottom)
            fontDate.ShowFont()
        }
        txt_color = findViewById(R.id.txt_color)
        txt_color.setOnClickListener {
            txt_color.setBackgroundResource(R.drawable.back_bottom_true)
            txt_font.setBackgroundResource(R.drawable.back_bottom)
            txt_back.setBackgroundResource(R.drawable.back_bottom)
            fontDate.ShowColor()
        }

        img_del = findViewById(R.id.img_del)
        // Clears the layout and the list together so their indexes stay aligned, then adds one
        // empty field at 0 with the current styles and resizes the back image.
        img_del.setOnClickListener {
            li_edit.removeAllViews()
            array_edt.clear()
            SetNewEdt(0)
            SetBackImage()
        }
        // The rate dialog shows on every start until its rate button has stored SetEmtiaz.
        if (!prefs.GetEmtiaz()){
            DialogRate()
        }

        GetIp()
    }

    /**
     * Asynchronous: card_shop and DialogSubscription read App.ip when tapped, so taps before the
     * reply see its earlier value; a failed call only logs and shows the internet toast.
     */
    fun GetIp(){
        RetrofitClient.getRetrofitInstance().create(ApiInterface::class.java).get_ip()
            .enqueue(object : Callback<ServerData.Message> {
                override fun onResponse(call: Call<ServerData.Message>, response: Response<ServerData.Message>) {
                    // App.ip gates the shop buttons; it stays unchanged when the request fails or
                    // the server answers with an error status.
                    response.body()?.let { App.ip=it.status==true }
                }
                override fun onFailure(call: Call<ServerData.Message>, t: Throwable) {
                    Log.e(App.logName, t.toString())
                    App.ShowToastError(getString(R.string.internet))
                }
            })
    }

    /**
     * Reads the language tag from Prefs, makes it the default Locale and writes a configuration
     * holding it into the base context's resources, so later getString calls resolve in that
     * language.
     */
    fun SetLangouch(){
        prefs= Prefs()
        prefs.Main(this)
        val lang_app=prefs.GetLanguageApp()
        val locale = Locale.forLanguageTag(lang_app)
        Locale.setDefault(locale)
        val config = Configuration()
        config.setLocale(locale)
        baseContext.resources.updateConfiguration(config, baseContext.resources.displayMetrics)
    }

    /**
     * Removes field i from layout and list at the same index, shows the field before it and
     * renumbers id_2 so each id_2 equals its position again; i must be at least 1, since field i-1
     * is used. E.g. removing 2 from four fields leaves id_2 values 0, 1, 2.
     */
    fun SetDelEdt(i:Int){
        li_edit.removeViewAt(i)
        array_edt.removeAt(i)
        array_edt[i-1].Show()
        for (i in 0 until array_edt.size){
            array_edt[i].id_2=i
        }
    }

    /**
     * Builds a field from the shared style, inserts it at id_2 in both list and layout so they
     * stay aligned, then renumbers every id_2; e.g. inserting at 1 into [A, B] gives [A, new, B]
     * with id_2 0, 1, 2. Only the container gravity is set here, while ChangeEdt also sets the
     * text gravity.
     */
    fun SetNewEdt(id_2:Int){
        val ed1=CustomEditeText(this)
        if (gravity == 0) {
            ed1.li_edt.gravity = Gravity.CENTER
        } else if (gravity == 1) {
            ed1.li_edt.gravity = Gravity.RIGHT
        } else{
            ed1.li_edt.gravity = Gravity.LEFT
        }
        // A stored theme of 0 means none chosen, so the hint uses color_1; any other value is used
        // as the color itself, as in onResume.
        if (prefs.GetTheme()==0){
            ed1.edt_font.setHintTextColor(resources.getColor(R.color.color_1))
        }else{
            ed1.edt_font.setHintTextColor(prefs.GetTheme())
        }

        ed1.id_2=id_2
        ed1.edt_font.setTypeface(tf)
        ed1.edt_font.textSize = size
        ed1.edt_font.setTextColor(color)
        // Only background modes 1 and 2 are given to a new field; for mode 3 and others no
        // background call is made on it.
        if (index==1){
            ed1.SetBackLine(bg)
        }else if(index==2){
            ed1.SetImageText(bg)
        }

        array_edt.add(id_2,ed1)
        li_edit.addView(ed1,id_2)

        for (i in 0 until array_edt.size){
            array_edt[i].id_2=i
        }
    }

    /**
     * Sizes img_back_font to li_edit plus size_plas each way, then again after 100 ms, because
     * li_edit's width and height reflect a text or size change only after the next layout pass.
     * Handler() binds to the calling thread's looper, here the main thread.
     */
    fun SetBackImage(){
        img_back_font.setLayoutParams(RelativeLayout.LayoutParams(li_edit.width+size_plas, li_edit.height+size_plas))
        Handler().postDelayed(Runnable {
            img_back_font.setLayoutParams(RelativeLayout.LayoutParams(li_edit.width+size_plas, li_edit.height+size_plas))
        },100)

    }

    /**
     * Applies one shared setting to every field: "typeface" reads tf, "gravity" reads gravity for
     * both container and text, and "clearFocus" drops focus before a capture; any other string
     * changes nothing.
     */
    fun ChangeEdt(type: String) {
        for (i in 0 until array_edt.size) {
            when (type) {
                "typeface" -> {
                    array_edt[i].edt_font.setTypeface(tf)
                }
                "clearFocus" -> {
                    array_edt[i].edt_font.clearFocus()
                }
                "gravity" -> {
                    if (gravity == 0) {
                        array_edt[i].li_edt.gravity = Gravity.CENTER
                        array_edt[i].edt_font.gravity = Gravity.CENTER
                    } else if (gravity == 1) {
                        array_edt[i].li_edt.gravity = Gravity.RIGHT
                        array_edt[i].edt_font.gravity = Gravity.RIGHT
                    } else {
                        array_edt[i].li_edt.gravity = Gravity.LEFT
                        array_edt[i].edt_font.gravity = Gravity.LEFT
                    }
                }
            }
        }
    }

    /**
     * Stores the background and its mode, sets look_back when look is 1 and applies bg by mode: 1
     * and 2 clear img_back_font and style each field through SetBackLine or SetImageText, 3 puts
     * the resource on each field and on img_back_font, and any other mode puts it only on
     * img_back_font while clearing the fields.
     */
    fun SetBackFont(bg: Int, ind: Int,look:Int) {
        look_back= look==1
        this.bg = bg
        index = ind
        if (ind == 1) {
            img_back_font.setBackgroundResource(0)
            for (i in 0 until array_edt.size) {
                array_edt[i].SetBackLine(bg)
            }
        } else if (ind == 2) {
            img_back_font.setBackgroundResource(0)
            for (i in 0 until array_edt.size) {
                array_edt[i].SetImageText(bg)
            }
        } else if (ind == 3) {
            for (i in 0 until array_edt.size) {
                array_edt[i].edt_font.setBackgroundResource(bg)
                // Shader and shadow are reset so no paint effect from an earlier mode stays on the
                // text.
                array_edt[i].edt_font.paint.shader = null
                array_edt[i].edt_font.setShadowLayer(0f, 0f, 0f, resources.getColor(R.color.transparent))
            }
            img_back_font.setBackgroundResource(bg)
        } else {
            for (i in 0 until array_edt.size) {
                array_edt[i].edt_font.setBackgroundResource(0)
                array_edt[i].edt_font.paint.shader = null
                array_edt[i].edt_font.setShadowLayer(0f, 0f, 0f, resources.getColor(R.color.transparent))
            }
            img_back_font.setBackgroundResource(bg)
        }
        // Marks the selection by showing the border only on the FontDate image whose id_2 equals
        // the resource id bg.
        for (i in 0 until fontDate.array_all_image.size){
            if (fontDate.array_all_image[i].id_2 == bg){
                fontDate.array_all_image[i].img_border.visibility=View.VISIBLE
            }else{
                fontDate.array_all_image[i].img_border.visibility=View.INVISIBLE
            }
        }
        SetBackImage()
    }

    /**
     * Applies one numeric setting, chosen by type, to every field: text color, word gap, letter
     * spacing or line padding. Word and letter spacing rewrite each field's trimmed text with
     * added spaces rather than using view spacing, so the spaces become part of the text the
     * capture draws.
     */
    fun SetChangeSetting(value: Float, type: String) {
        // letter as it was before this call, so every field takes the same "letter" branch.
        val letter_old = letter
        for (i in 0 until array_edt.size) {
            val text = array_edt[i].edt_font.text.toString().trim()
            var space = ""
            var txt_finish = ""
            when (type) {
                "color" -> {
                    array_edt[i].edt_font.paint.shader = null
                    color = value.toInt()
                    array_edt[i].edt_font.setTextColor(color)
                }
                "word" -> {
                    val index = value.toInt()
                    for (j in 0 until index) {
                        space += " "
                    }
                    // separator currently found between words
                    var space_find = ""
                    // Looks first for a gap of value plus two spaces, else splits on value spaces;
                    // every gap found is replaced by value plus one spaces. E.g. value 0 turns "a
                    // b" into "a b", and value 1 turns "a b" into "a  b".
                    if (text.contains("$space  ")) {
                        words = text.split(space + "  ")
                        space_find = "$space  "
                    } else {
                        if (index > 0) {
                            words = text.split(space)
                            space_find = space
                        }
                    }
                    // Each pass does the same replacement, so the word count only decides whether
                    // it runs; an empty space_find, as with value 0 and no double gap, leaves the
                    // text as it is.
                    for (j in words.indices) {
                        if (text.contains(space_find)) {
                            if (space_find != "") {
                                array_edt[i].edt_font.setText(text.replace(space_find, "$space "))
                            }
                        }
                    }
                }
                "letter" -> {
                    // letter keeps the last applied value. A higher value takes the first branch,
                    // and a lower or equal one takes the second. In both, each letter of the
                    // trimmed text gets n spaces after it, so with n=2 "ab" becomes "a  b  ". A
                    // word gap becomes " \u200c": in plain text (letter 0) a space marks it, in
                    // spaced text the joiner does, and at 0 it is a plain space again.
                    val index = value.toInt()
                    if (index == 0) {
                        letter = 0
                    }
                    // E.g. value 3 pads each letter with three spaces; at 0 the padding is empty
                    // and letters are joined directly.
                    var space_letter = ""
                    for (j in 0 until index) {
                        space_letter += " "
                    }
                    // each letter is followed by the chosen number of spaces
                    if (index > letter_old) {
                        letter = index
                        for (j in text.indices) {
                            val a = text[j]
                            if (letter_old == 0) {
                                if (a == ' ') {
                                    txt_finish += "$a\u200c"
                                    Log.e("Log","1")
                                } else {
                                    txt_finish += a
                                    txt_finish += space_letter
                                }
                            } else {
                                if (a != ' ' && a != '\u200c') {
                                    txt_finish += a
                                    txt_finish += space_letter
                                } else if (a.equals('\u200c', ignoreCase = true)) {
                                    Log.e("Log","2")
                                    txt_finish += " \u200c"
                                }
                            }
                        }
                        array_edt[i].edt_font.setText(txt_finish)
                    } else {
                        letter = index
                        for (j in text.indices) {
                            val a = text[j]
                            if (a != ' ' && a != '\u200c') {
                                txt_finish += a
                                txt_finish += space_letter
                            } else if (a.equals('\u200c', ignoreCase = true)) {
                                if (index == 0){
                                    Log.e("Log","3")
                                    txt_finish = "$txt_finish "
                                }else{
                                    txt_finish = "$txt_finish \u200c"
                                }
                            }
                        }
                        array_edt[i].edt_font.setText(txt_finish)
                    }
                }
                "line" -> {
                    // Line spacing is handed to each field's SetPading with the value truncated to
                    // Int.
                    array_edt[i].SetPading(value.toInt())
                }
            }
        }
        SetBackImage()
    }

    /**
     * Loads the named font file from App.pathFontZarin into tf, applies it to every field and
     * records in look_font whether the font is locked for copying, which is when look is 1.
     */
    fun SetTypeface(font: String,look:Int) {
        tf = Typeface.createFromFile(App.pathFontZarin+font)
        ChangeEdt("typeface")
        look_font=look==1
        SetBackImage()
    }

    fun pickGalleryImage() {
        Dexter.withContext(this)
            .withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .withListener(object : MultiplePermissionsListener{
                // A granted and a denied report both open the picker with request code 50, handled
                // in onActivityResult as a background import; a null report opens nothing.
                override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
                    if (report != null) {
                        if (report.areAllPermissionsGranted()) {
                            val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                            intent.type = "image/*"
                            startActivityForResult(intent, 50)
                        } else {
                            val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                            intent.type = "image/*"
                            startActivityForResult(intent, 50)
                        }
                    }
                }
                // continuePermissionRequest lets the system permission prompt go ahead without a
                // custom explanation first.
                override fun onPermissionRationaleShouldBeShown(permissions: MutableList<PermissionRequest>?, token: PermissionToken?) {
                    token?.continuePermissionRequest()
                }
            })
            .withErrorListener { App.ShowToastError(it.name)
            }
            .check()
    }

    fun pickGallerySticker() {
        Dexter.withContext(this)
            .withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .withListener(object : MultiplePermissionsListener{
                // Same flow as pickGalleryImage, with request code 60 so onActivityResult treats
                // the picked image as a sticker.
                override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
                    if (report != null) {
                        if (report.areAllPermissionsGranted()) {
                            val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                            intent.type = "image/*"
                            startActivityForResult(intent, 60)
                        } else {

                            val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                            intent.type = "image/*"
                            startActivityForResult(intent, 60)
                        }
                    }
                }
                override fun onPermissionRationaleShouldBeShown(permissions: MutableList<PermissionRequest>?, token: PermissionToken?) {
                    token?.continuePermissionRequest()
                }
            })
            .withErrorListener { App.ShowToastError(it.name)
            }
            .check()
    }

    fun PermissCopy(){
        Dexter.withContext(this)
            .withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .withListener(object : MultiplePermissionsListener{
                // Granted or not, the capture runs with the target stored in type, which the
                // DialogCopy button sets just before calling here.
                override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
                    if (report != null) {
                        if (report.areAllPermissionsGranted()) {
                            SetViewToImage(type)
                        } else {
                            SetViewToImage(type)
                        }
                    }
                }
                override fun onPermissionRationaleShouldBeShown(permissions: MutableList<PermissionRequest>?, token: PermissionToken?) {
                    token?.continuePermissionRequest()
                }
            })
            .withErrorListener { App.ShowToastError(it.name)
            }
            .check()
    }

    /**
     * Opens the all-files-access settings for this package with request code 100; if that intent
     * can't be started, the same action without package data is tried.
     */
    fun takePermis() {
        try {
            val intent = Intent("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION")
            intent.addCategory("android.intent.category.DEFAULT")
            intent.data = Uri.fromParts("package", packageName, null)
            startActivityForResult(intent, 100)
        } catch (e: Exception) {
            e.printStackTrace()
            val intentObj = Intent()
            intentObj.action = "android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION"
            startActivityForResult(intentObj, 100)
        }
    }

    /**
     * Drops focus so no cursor is drawn, makes the container background transparent so only its
     * content lands in the PNG, measures with UNSPECIFIED to get the content's own size and draws
     * into an ARGB_8888 bitmap of that size. Saving is posted 300 ms later on the main thread; the
     * transparent background is left in place.
     */
    fun SetViewToImage(type: String) {
        ChangeEdt("clearFocus")
        mContImage.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        mContImage.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val returnedBitmap = Bitmap.createBitmap(mContImage.measuredWidth, mContImage.measuredHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(returnedBitmap)
        mContImage.draw(canvas)
        Handler().postDelayed(Runnable {
            SaveToFile(returnedBitmap, type)
        }, 300)
    }

    /**
     * Encodes the bitmap as PNG, where the quality value is ignored, and writes it under Pictures
     * in external storage; only a completed write reaches CopyGboard, and any failure shows the
     * exception text in a toast.
     */
    fun SaveToFile(bitmap: Bitmap, type: String) {
        val stream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
        val byteArray = stream.toByteArray()
        // insta and teleg reuse one fixed name, which is overwritten each time and stays while its
        // URI is on the clipboard. The other types get a timestamped name and the file stays in
        // Pictures.
        val name = if (type == "insta" || type == "teleg") "story_font_gboard.png" else "story_font_" + System.currentTimeMillis() + ".png"
        val file = File(Environment.getExternalStorageDirectory().toString() + "/Pictures/" + name)
        try {
            val fos = FileOutputStream(file)
            fos.write(byteArray)
            fos.close()
            CopyGboard(type, file)
        } catch (e: Exception) {
            Log.e("Error File:", "" + e)
            App.ShowToastError(e.toString())
        }
    }

    fun CopyGboard(type: String, f: File) {
        // The content URI comes from the app's FileProvider, whose authority is the package name
        // plus ".provider", so the file's folder must be among that provider's paths.
        val imageUri = FileProvider.getUriForFile(App.context,App.context.applicationContext.packageName + ".provider",f)
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // newUri asks the resolver for the MIME type, so the clip carries the image type along
        // with the URI.
        val clip: ClipData = ClipData.newUri(contentResolver, "URI", imageUri)
        try {
            clipboard.setPrimaryClip(clip)
            // The hint dialog appears only after the clip is set; a clipboard error is logged and
            // no dialog shows.
            DialogCopyInsta(type)
        } catch (e: Exception) {
            Log.e(App.logName, e.toString())
        }
    }

    /**
     * Puts an already-made content URI on the clipboard as it is and confirms with a toast; no
     * FileProvider step is involved.
     */
    fun CopySticker(uri: Uri) {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip: ClipData = ClipData.newUri(contentResolver, "URI", uri)
        try {
            clipboard.setPrimaryClip(clip)
            App.ShowToastSuccess(getString(R.string.copy_sticker))
        } catch (e: Exception) {
            Log.e(App.logName, e.toString())
        }
    }

    /**
     * Same steps as CopyGboard for a downloaded sticker file, ending with a success toast instead
     * of a hint dialog.
     */
    fun CopyStickerOnline(f: File) {
        val imageUri = FileProvider.getUriForFile(App.context,App.context.applicationContext.packageName + ".provider",f)
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip: ClipData = ClipData.newUri(contentResolver, "URI", imageUri)
        try {
            clipboard.setPrimaryClip(clip)
            App.ShowToastSuccess(getString(R.string.copy_sticker))
        } catch (e: Exception) {
            Log.e(App.logName, e.toString())
        }
    }

    /**
     * Cannot be cancelled by back or outside taps, so txt_close is the way out; title and text
     * depend on type, an unknown type keeps the layout's own texts, and the width is the full
     * screen.
     */
    fun DialogCopyInsta(type:String) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog)
        dialog.setCancelable(false)
        if (dialog.window != null) {
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        val txt_title: TextView = dialog.findViewById(R.id.txt_title)
        val txt_desc: TextView = dialog.findViewById(R.id.txt_desc)

        when (type) {
            "inshot" -> {
                txt_title.text=resources.getString(R.string.title_inshot)
                txt_desc.text=resources.getString(R.string.desc_gallery)
            }
            "tictak" -> {
                txt_title.text=resources.getString(R.string.tictac)
                txt_desc.text=resources.getString(R.string.desc_tictac)
            }
            "youtub" -> {
                txt_title.text=resources.getString(R.string.youtub)
                txt_desc.text=resources.getString(R.string.desc_youtub)
            }
            "gallery" -> {
                txt_title.text=resources.getString(R.string.title_gallery)
                txt_desc.text=resources.getString(R.string.desc_gallery)
            }
            "pint" -> {
                txt_title.text=resources.getString(R.string.pint)
                txt_desc.text=resources.getString(R.string.desc_pint)
            }
            "snap" -> {
                txt_title.text=resources.getString(R.string.snap)
                txt_desc.text=resources.getString(R.string.desc_snap)
            }
            "what" -> {
                txt_title.text=resources.getString(R.string.what)
                txt_desc.text=resources.getString(R.string.desc_what)
            }
            "insta" -> {
                txt_title.text=resources.getString(R.string.title_insta)
                txt_desc.text=resources.getString(R.string.desc_insta)
            }
            "teleg" -> {
                txt_title.text=resources.getString(R.string.title_telegram)
                txt_desc.text=resources.getString(R.string.desc_teleg)
            }
        }

        val txt_close: TextView = dialog.findViewById(R.id.txt_close)
        txt_close.setOnClickListener { dialog.dismiss() }

        val width = resources.displayMetrics.widthPixels
        dialog.window?.setLayout(width, RelativeLayout.LayoutParams.WRAP_CONTENT)
        dialog.show()
    }

    fun DialogSubscription(type:String) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_subscription)
        dialog.setCancelable(true)
        if (dialog.window != null) {
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        val txt_title: TextView = dialog.findViewById(R.id.txt_title)
        val txt_desc: TextView = dialog.findViewById(R.id.txt_desc)
        // "import" uses the generic subscription text; "copy" chooses by which lock is on, both,
        // font only or background only, and other types keep the layout's texts.
        if (type ==  "import"){
            txt_title.text=resources.getString(R.string.title_subs)
            txt_desc.text=resources.getString(R.string.desc_subs)
        }else if(type == "copy"){
            txt_title.text=resources.getString(R.string.title_subs)
            if (look_font && look_back){
                txt_desc.text=resources.getString(R.string.desc_copy3)
            }else if (look_font){
                txt_desc.text=resources.getString(R.string.desc_copy1)
            }else if (look_back){
                txt_desc.text=resources.getString(R.string.desc_copy2)
            }
        }

        val txt_close: TextView = dialog.findViewById(R.id.txt_close)
        // Closing also leads to the shop when App.ip is true, otherwise to the ip toast.
        txt_close.setOnClickListener {
            dialog.dismiss()
            if (App.ip){
                val intent = Intent(this, ShopBazaar::class.java)
                startActivity(intent)
            }else{
                App.ShowToastError(getString(R.string.ip))
            }
        }

        val width = resources.displayMetrics.widthPixels
        dialog.window?.setLayout(width, RelativeLayout.LayoutParams.WRAP_CONTENT)
        dialog.show()
    }

    fun DialogRate() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_rate)
        dialog.setCancelable(true)
        if (dialog.window != null) {
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        val txt_rate=dialog.findViewById<TextView>(R.id.txt_rate)
        val txt_close = dialog.findViewById<TextView>(R.id.txt_close)
        txt_close.setOnClickListener {
            dialog.dismiss()
        }
        // Only this button stores SetEmtiaz, so closing or cancelling lets the dialog come back on
        // the next start; App.google opens through ACTION_VIEW.
        txt_rate.setOnClickListener {
            prefs.SetEmtiaz()
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(App.google)
            startActivity(intent)
            dialog.dismiss()
        }

        val width = resources.displayMetrics.widthPixels
        dialog.window?.setLayout(width, RelativeLayout.LayoutParams.WRAP_CONTENT)
        dialog.show()
    }

    fun DialogCopy() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_copy)
        dialog.setCancelable(true)
        if (dialog.window != null) {
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        // re_up starts invisible and AnimationIn slides it in after 100 ms, so the sheet appears
        // with its animation once the dialog is shown.
        val layout=dialog.findViewById<RelativeLayout>(R.id.re_up)
            layout.visibility=View.INVISIBLE
        
        val img_close=dialog.findViewById<ImageView>(R.id.img_close)
        img_close.setOnClickListener {
            AnimationOut(layout,dialog)
        }

        val li_copy_insta = dialog.findViewById<LinearLayout>(R.id.li_copy_insta)
        // Each target button follows one pattern: store its key in type, start PermissCopy, which
        // reads it, and slide the sheet out.
        li_copy_insta.setOnClickListener {
            type = "insta"
            PermissCopy()
            AnimationOut(layout,dialog)
        }
        
        val li_copy_telegram = dialog.findViewById<LinearLayout>(R.id.li_copy_telegram)
        li_copy_telegram.setOnClickListener {
            type = "teleg"
            PermissCopy()
            AnimationOut(layout,dialog)
        }

        val li_copy_inshot = dialog.findViewById<LinearLayout>(R.id.li_copy_inshot)
        li_copy_inshot.setOnClickListener {
            type = "inshot"
            PermissCopy()
            AnimationOut(layout,dialog)
        }
        val li_copy_wathsap = dialog.findViewById<LinearLayout>(R.id.li_copy_wathsap)
        li_copy_wathsap.setOnClickListener {
            type = "what"
            PermissCopy()
            AnimationOut(layout,dialog)
        }
        val li_copy_tiktac = dialog.findViewById<LinearLayout>(R.id.li_copy_tiktac)
        li_copy_tiktac.setOnClickListener {
            type = "tictak"
            PermissCopy()
            AnimationOut(layout,dialog)
        }
        val li_copy_yout = dialog.findViewById<LinearLayout>(R.id.li_copy_yout)
        li_copy_yout.setOnClickListener {
            type = "youtub"
            PermissCopy()
            AnimationOut(layout,dialog)
        }
        val li_copy_snap = dialog.findViewById<LinearLayout>(R.id.li_copy_snap)
        li_copy_snap.setOnClickListener {
            type = "snap"
            PermissCopy()
            AnimationOut(layout,dialog)
        }
        val li_copy_pint = dialog.findViewById<LinearLayout>(R.id.li_copy_pint)
        li_copy_pint.setOnClickListener {
            type = "pint"
            PermissCopy()
            AnimationOut(layout,dialog)
        }
        val li_copy_gallery = dialog.findViewById<LinearLayout>(R.id.li_copy_gallery)
        li_copy_gallery.setOnClickListener {
            type = "gallery"
            PermissCopy()
            AnimationOut(layout,dialog)
        }

        // Returns true for every key, so all key events are consumed; back on key up runs the
        // slide-out, which also dismisses the dialog.
        dialog.setOnKeyListener{_, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                AnimationOut(layout,dialog)
            }
            true
        }
        AnimationIn(layout)
        val width = resources.displayMetrics.widthPixels
        dialog.window?.setLayout(width, RelativeLayout.LayoutParams.WRAP_CONTENT)
        dialog.show()
    }

    fun ImportFont() {
        Dexter.withContext(this)
            .withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .withListener(object : MultiplePermissionsListener{
                // Granted or not, opens the document picker for any MIME type with request code
                // 70; onActivityResult copies the chosen file into the font folder.
                override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
                    if (report != null) {
                        if (report.areAllPermissionsGranted()) {
                            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
                            intent.addCategory(Intent.CATEGORY_OPENABLE)
                            intent.type = "*/*"
                            startActivityForResult(intent, 70)
                        } else {
                            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
                            intent.addCategory(Intent.CATEGORY_OPENABLE)
                            intent.type = "*/*"
                            startActivityForResult(intent, 70)
                        }
                    }
                }
                override fun onPermissionRationaleShouldBeShown(permissions: MutableList<PermissionRequest>?, token: PermissionToken?) {
                    token?.continuePermissionRequest()
                }
            })
            .withErrorListener { App.ShowToastError(it.name)
            }
            .check()
    }

    fun GetSubscription(){
        // Sends the stored token and app language; onResume calls it whenever a token is stored,
        // so the flag is refreshed on each return to the screen.
        RetrofitClient.getRetrofitInstance().create(ApiInterface::class.java).get_subscription(prefs.GetToken(),prefs.GetLanguageApp())
            .enqueue(object : Callback<ServerData.Message> {
                override fun onResponse(call: Call<ServerData.Message>, response: Response<ServerData.Message>) {
                    // The flag changes only when status is true: an empty sub clears it and
                    // anything else sets it. A failed call or an error status leaves it as it was.
                    if (response.body()?.status==true){
                        if (response.body()!!.sub=="") {
                            prefs.SetSubscription(false)
                        }else{
                            prefs.SetSubscription(true)
                        }
                    }
                }
                override fun onFailure(call: Call<ServerData.Message>, t: Throwable) {
                    Log.e(App.logName, t.toString())
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful picks with data are handled; a cancelled pick or an unknown code, 100
        // included, does nothing.
        if (resultCode == RESULT_OK && data != null) {
            val uri = data.data
            if (requestCode == 70) {
                // The picked document is read through its provider, whatever its path looks like;
                // its name is the last segment of that path.
                val f = File(uri!!.path)
                val file_name = f.name
                SaveFontImport(uri.toString(), file_name)
            }else if (requestCode == 60) {
                // The picked image is copied into App.pathSdcard under a hidden name, e.g. a URI
                // ending in /42 gives ".42.jpg", registered in Prefs as "sticker" by that name and
                // shown as a new item in the open DialogOnline.
                val realPath=getFilePathFromURI(this,uri)
                val f=File(realPath)
                val file_name = f.name
                prefs.AddImport(file_name,"sticker")
                val csi= CustomStickerImport(this)
                    csi.uri= App.pathSdcard+file_name
                    // Both listener callbacks return false, so Glide goes on to set the image or
                    // its error drawable itself.
                    Glide.with(this).load(f.absolutePath).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                            return false
                        }
                        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                            return false
                        }
                    }).into(csi.img_sticker)
                    dialogOnline.li_import_sticker.addView(csi)
            } else if (requestCode == 50) {
                // Backgrounds follow the sticker steps with kind "back", a center-cropped preview
                // and li_import_back as the container.
                val realPath=getFilePathFromURI(this,uri)
                val f=File(realPath)
                val file_name = f.name
                prefs.AddImport(file_name,"back")
                val cbi= CustomBackImport(this)
                cbi.uri= App.pathSdcard+file_name
                Glide.with(this).load(f.absolutePath).centerCrop().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                        return false
                    }
                    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        return false
                    }
                }).into(cbi.img_sticker)
                dialogOnline.li_import_back.addView(cbi)
            }
        }
    }
    
    
    /**
     * SaveFont is called from finally only after the whole copy succeeded, so a source that can't
     * be opened or read registers nothing. If either close throws, SaveFont is skipped.
     */
    fun SaveFontImport(sourceuri: String, name:String){
        var `out`: BufferedOutputStream? = null
        val path =App.pathFontZarin + name
        var `in`: BufferedInputStream? = null
        var copied = false
        try {
            `in` = BufferedInputStream(contentResolver.openInputStream(Uri.parse(sourceuri)))
            // Opens the target with append false, so an imported font with the same name replaces
            // the old file.
            `out` = BufferedOutputStream(FileOutputStream(path, false))
            val buf = ByteArray(1024)
            // Copies in 1 KB chunks until read returns -1 at the end of the source.
            var len = `in`.read(buf)
            while (len != -1) {
                `out`.write(buf, 0, len)
                len = `in`.read(buf)
            }
            copied = true
        } catch (e: IOException) {
            e.printStackTrace()
            Log.e("Log", e.toString())
        } finally {
            try {
                `in`?.close()
                `out`?.close()
                if (copied) SaveFont(name)
            } catch (e: IOException) {
                e.printStackTrace()
                Log.e("Log", e.toString())
            }
        }
    }

    /**
     * Builds a comma-joined record: a random four-digit number, "import", the name without its
     * last four characters, two zeros and the full name; e.g. "myfont.ttf" gives
     * "4821,import,myfont,0,0,myfont.ttf". It goes to SetFontData with the file name, then
     * "import" goes to prefs.SetLanguage and FontDate's list is rebuilt.
     */
    fun SaveFont(name: String){
        val id= name.substring(0,name.length-4)
        var fontData= getRandomIndex(1000, 9999).toString()
            fontData += ",import"
            fontData += ",$id"
            fontData += ",0"
            fontData += ",0"
            fontData += ","+ name
        prefs.SetFontData(name,fontData)
        prefs.SetLanguage("import")
        fontDate.SetRecycle()
    }

    fun getRandomIndex(min:Int,max: Int):Int {
        // The result runs from min to max, both included: with (1000, 9999) a four-digit id.
        return Random().nextInt(max-min+1)+min
    }

    /**
     * Granted or not, runs a DownloadTask for url into path, passing progressBar, type and pos on
     * to it; a null report starts nothing.
     */
    fun PermisDownload(type:String,path: String, url:String, progressBar: ProgressBar, pos: Int){
        Dexter.withContext(this)
            .withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .withListener(object : MultiplePermissionsListener{
                override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
                    if (report != null) {
                        if (report.areAllPermissionsGranted()) {
                            DownloadTask(this@MainActivity,progressBar,path,type,pos).execute(url)
                        } else {
                            DownloadTask(this@MainActivity,progressBar,path,type,pos).execute(url)
                        }
                    }
                }
                override fun onPermissionRationaleShouldBeShown(permissions: MutableList<PermissionRequest>?, token: PermissionToken?) {
                    token?.continuePermissionRequest()
                }
            })
            .withErrorListener { App.ShowToastError(it.name)
            }
            .check()
    }

    /**
     * Wraps the base context with ViewPump so views inflated by this activity pass through its
     * interceptors; this happens before onCreate.
     */
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase!!))
    }

    override fun onResume() {
        super.onResume()
        // purple_200 is set first and then replaced in both branches below, so the theme color is
        // what shows.
        window.statusBarColor = resources.getColor(R.color.purple_200)
        // Runs on every return to the screen, so a theme chosen elsewhere shows without recreating
        // the activity; 0 again means no custom color.
        if (prefs.GetTheme() == 0) {
            re_back.setBackgroundColor(resources.getColor(R.color.color_1))
            window.statusBarColor=resources.getColor(R.color.color_1)
        } else {
            re_back.setBackgroundColor(prefs.GetTheme())
            window.statusBarColor=prefs.GetTheme()
        }

        // Only a stored token other than the string "null" triggers the subscription check.
        if (prefs.GetToken()!="null"){
            GetSubscription()
        }
    }

    /**
     * Copies the content behind contentUri into App.pathSdcard as "." plus the last path segment
     * plus ".jpg" and returns that copy's path, or null when no name can be taken; the path is
     * returned even if the copy failed, since copy swallows its errors.
     */
    fun getFilePathFromURI(context: Context, contentUri: Uri?): String? {
        val fileName: String? = getFileName(contentUri)
        if (!TextUtils.isEmpty(fileName)) {
            val copyFile = File(App.pathSdcard + "." + fileName +".jpg")
            copy(context, contentUri, copyFile)
            return copyFile.absolutePath
        }
        return null
    }

    /**
     * Returns the text after the last '/' of the URI path, e.g. "/external/images/media/42" gives
     * "42"; a path with no '/' gives null.
     */
    fun getFileName(uri: Uri?): String? {
        if (uri == null) return null
        var fileName: String? = null
        val path = uri.path
        val cut = path!!.lastIndexOf('/')
        if (cut != -1) {
            fileName = path.substring(cut + 1)
        }
        return fileName
    }

    fun copy(context: Context, srcUri: Uri?, dstFile: File) {
        try {
            // A null stream from the resolver ends the copy silently; errors are printed rather
            // than thrown, so callers can't tell that a copy failed.
            val inputStream = context.contentResolver.openInputStream(srcUri!!) ?: return
            val outputStream: OutputStream = FileOutputStream(dstFile)
            copystream(inputStream, outputStream)
            inputStream.close()
            outputStream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Copies through 2048-byte buffered wrappers and returns the total bytes; the finally closes
     * both wrappers, which also closes the given streams, and each close has its own catch so one
     * failing does not skip the other.
     */
    @Throws(Exception::class, IOException::class)
    fun copystream(input: InputStream, output: OutputStream): Int {
        var bytesRead: Int
        val buffer = ByteArray(BUFFER_SIZE)
        val bis = BufferedInputStream(input, BUFFER_SIZE)
        val newbuf = BufferedOutputStream(output, BUFFER_SIZE)
        var count = 0
        try {
            while (bis.read(buffer, 0, BUFFER_SIZE).also { bytesRead = it } != -1) {
                newbuf.write(buffer, 0, bytesRead)
                count += bytesRead
            }
            newbuf.flush()
        } finally {
            try {
                newbuf.close()
            } catch (e: IOException) {
                Log.e(e.message, e.toString())
            }
            try {
                bis.close()
            } catch (e: IOException) {
                Log.e(e.message, e.toString())
            }
        }
        return count
    }

    override fun onBackPressed() {
        // Back first closes the SettingFont panel when its re_up is visible; only otherwise does
        // the activity take the back press.
        if (settingFont.re_up.visibility==View.VISIBLE){
            settingFont.AnimationOut()
        }else{
            super.onBackPressed()
        }
    }

    /**
     * Posting by 100 ms lets the caller's dialog.show run first, so the slide-up plays on a
     * visible window.
     */
    fun AnimationIn(re_up: RelativeLayout) {
        Handler().postDelayed(Runnable {
            re_up.visibility= View.VISIBLE
            YoYo.with(Techniques.SlideInUp).duration(400).repeat(0).playOn(re_up)
        }, 100)
    }

    /**
     * Hides and dismisses after the same 300 ms the slide-down lasts, so the animation finishes on
     * screen first.
     */
    fun AnimationOut(re_up: RelativeLayout,dialog: Dialog) {
        YoYo.with(Techniques.SlideOutDown).duration(300).repeat(0).playOn(re_up)
        Handler().postDelayed(Runnable {
            re_up.visibility=View.INVISIBLE
            dialog.dismiss()
        }, 300)
    }

}
