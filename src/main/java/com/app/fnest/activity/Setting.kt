/*
 * Hosts the settings screen, which lets the user pick one of six theme colours, open a language
 * dialog, play a video in an overlay, and open email, Telegram, Instagram and shop pages. The
 * language is applied to the base resources before the layout inflates, so strings load in the
 * chosen locale. Theme choices go to Prefs and are read back by SetCheckTheme to place a single
 * tick. onResume asks the server for the subscription status and fills txt_pro and txt_subs from
 * the reply. The back arrow and the system back both return to MainActivity, but system back first
 * closes the video overlay if it is showing.
 */
package com.app.fnest.activity

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.PixelFormat
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.MediaController
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.VideoView

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView

import com.app.fnest.App
import com.app.fnest.R
import com.app.fnest.api.ApiInterface
import com.app.fnest.api.RetrofitClient
import com.app.fnest.api.ServerData
import com.app.fnest.dialog.DialogLanguage
import com.app.fnest.model.Prefs

import io.github.inflationx.viewpump.ViewPumpContextWrapper

import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Setting : AppCompatActivity() {
    lateinit var li_lang: LinearLayout
    lateinit var li_about: LinearLayout
    lateinit var li_pro: LinearLayout
    lateinit var li_insta: LinearLayout
    lateinit var li_telegram: LinearLayout
    lateinit var li_email: LinearLayout
    lateinit var img_back: ImageView
    lateinit var txt_lang: TextView
    lateinit var txt_pro: TextView
    lateinit var txt_version: TextView
    lateinit var txt_subs: TextView
    /**
     * Each card_color_N writes its colour to Prefs and pairs with img_tick_N, which marks it as
     * the chosen theme.
     */
    lateinit var card_color_1: CardView
    lateinit var card_color_2: CardView
    lateinit var card_color_3: CardView
    lateinit var card_color_4: CardView
    lateinit var card_color_5: CardView
    lateinit var card_color_6: CardView
    lateinit var img_tick_1: ImageView
    lateinit var img_tick_2: ImageView
    lateinit var img_tick_3: ImageView
    lateinit var img_tick_4: ImageView
    lateinit var img_tick_5: ImageView
    lateinit var img_tick_6: ImageView
    /**
     * Built in SetLangouch, which runs before the layout is set, and built again in onCreate.
     */
    lateinit var prefs: Prefs
    /**
     * Overlay holding video_ads. It is shown by SetVideo and hidden by img_close or by system
     * back.
     */
    lateinit var re_video: RelativeLayout
    lateinit var progress_video: ProgressBar
    lateinit var video_ads: VideoView
    lateinit var img_close: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setContentView so the layout and any getString calls use the stored
        // language.
        SetLangouch()
        setContentView(R.layout.activity_settings)
        window.statusBarColor = this
            .resources.getColor(R.color.back_tollbar)
        prefs = Prefs()
        prefs.Main(this)

        txt_subs = findViewById(R.id.txt_subs)
        txt_pro = findViewById(R.id.txt_pro)
        txt_lang = findViewById(R.id.txt_lang)
        txt_version = findViewById(R.id.txt_version)
        txt_version.text = "${getString(R.string.app_name)} ${App.VERSIONNAME}"

        // A language code outside these seven cases leaves txt_lang with its layout text.
        when (prefs.GetLanguageApp()) {
            "en" -> txt_lang.text = "${getString(R.string.lang_title)} : ${getString(R.string.english)}"
            "fa" -> txt_lang.text = "${getString(R.string.lang_title)} : ${getString(R.string.farsi)}"
            "ar" -> txt_lang.text = "${getString(R.string.lang_title)} : ${getString(R.string.arabic)}"
            "ru" -> txt_lang.text = "${getString(R.string.lang_title)} : ${getString(R.string.russia)}"
            "tr" -> txt_lang.text = "${getString(R.string.lang_title)} : ${getString(R.string.turkis)}"
            "hi" -> txt_lang.text = "${getString(R.string.lang_title)} : ${getString(R.string.indian)}"
            "zh-CN" -> txt_lang.text = "${getString(R.string.lang_title)} : ${getString(R.string.chinese)}"
        }

        progress_video = findViewById(R.id.progress_video)
        video_ads = findViewById(R.id.video_ads)
        img_close = findViewById(R.id.img_close)
        // re_video is assigned a few lines later, but this lambda only runs on a click, after
        // onCreate has finished.
        img_close.setOnClickListener {
            re_video.visibility = View.GONE
            video_ads.stopPlayback()
        }
        re_video = findViewById(R.id.re_video)
        // The empty listener makes the overlay clickable, so taps on it are consumed and do not
        // reach the settings rows beneath it.
        re_video.setOnClickListener { }

        card_color_1 = findViewById(R.id.card_color_1)
        card_color_1.setOnClickListener {
            // This stores the resolved colour int, not the resource id, so SetCheckTheme compares
            // against getColor values.
            prefs.SetTheme(resources.getColor(R.color.color_1))
            SetCheckTheme()
        }

        card_color_2 = findViewById(R.id.card_color_2)
        card_color_2.setOnClickListener {
            prefs.SetTheme(resources.getColor(R.color.color_2))
            SetCheckTheme()
        }

        card_color_3 = findViewById(R.id.card_color_3)
        card_color_3.setOnClickListener {
            prefs.SetTheme(resources.getColor(R.color.color_3))
            SetCheckTheme()
        }

        card_color_4 = findViewById(R.id.card_color_4)
        card_color_4.setOnClickListener {
            prefs.SetTheme(resources.getColor(R.color.color_4))
            SetCheckTheme()
        }

        card_color_5 = findViewById(R.id.card_color_5)
        card_color_5.setOnClickListener {
            prefs.SetTheme(resources.getColor(R.color.color_5))
            SetCheckTheme()
        }

        card_color_6 = findViewById(R.id.card_color_6)
        card_color_6.setOnClickListener {
            prefs.SetTheme(resources.getColor(R.color.color_6))
            SetCheckTheme()
        }


        li_lang = findViewById(R.id.li_lang)
        li_lang.setOnClickListener {
            // DialogLanguage is given this activity as its context.
            DialogLanguage().LanguageDialog(this)
        }

        li_about = findViewById(R.id.li_about)
        li_about.setOnClickListener {
            // The video streams from App.url_video, so it only starts when App reports a
            // connection; otherwise an error toast appears.
            if (App.isConnected()) {
                SetVideo()
            } else {App.ShowToastError(getString(R.string.internet)) }
        }

        li_email = findViewById(R.id.li_email)
        li_email.setOnClickListener {
            // A mailto URI with ACTION_SENDTO limits the chooser to apps that handle email
            // addresses.
            startActivity(Intent.createChooser(
                Intent(
                    Intent.ACTION_SENDTO,
                    Uri.fromParts("mailto", App.EMAIL, null)
                ), "Select Mail"
            ))
        }

        li_telegram = findViewById(R.id.li_telegram)
        li_telegram.setOnClickListener {
            val openURL = Intent(Intent.ACTION_VIEW)
            openURL.data = Uri.parse(App.telegram)
            startActivity(openURL)
        }

        li_insta = findViewById(R.id.li_insta)
        li_insta.setOnClickListener {
            val uri =
                Uri.parse(App.INSTAGRAM)
            val instagram = Intent(
                Intent.ACTION_VIEW,
                uri
            )
            // Pinning the package opens the Instagram app directly. If it is not installed,
            // ActivityNotFoundException triggers the fallback below, which sends the same URI to
            // any app that can view it.
            instagram.setPackage("com.instagram.android")
            try {
                startActivity(instagram)
            } catch (e: ActivityNotFoundException) {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(App.INSTAGRAM)
                    )
                )
            }
        }

        li_pro = findViewById(R.id.li_pro)
        li_pro.setOnClickListener {
            // The shop is reachable only while App.ip is true; otherwise an error toast is shown.
            if (App.ip) {
                startActivity(Intent(this, ShopBazaar::class.java))
            } else {
                App.ShowToastError(getString(R.string.ip))
            }
        }

        img_back = findViewById(R.id.img_back)
        img_back.setOnClickListener {
            // This launches MainActivity explicitly instead of popping the back stack, and the
            // same path is used in onBackPressed.
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }

        img_tick_1 = findViewById(R.id.img_tick_1)
        img_tick_2 = findViewById(R.id.img_tick_2)
        img_tick_3 = findViewById(R.id.img_tick_3)
        img_tick_4 = findViewById(R.id.img_tick_4)
        img_tick_5 = findViewById(R.id.img_tick_5)
        img_tick_6 = findViewById(R.id.img_tick_6)
        // Must come after the six img_tick lookups, because SetCheckTheme touches all of them and
        // a lateinit field that is not yet set would throw.
        SetCheckTheme()
    }

    fun SetLangouch() {
        prefs = Prefs()
        prefs.Main(this)
        // For example, "zh-CN" becomes a Chinese locale with region CN. The default locale and the
        // base context resources are both updated.
        val locale = Locale.forLanguageTag(prefs.GetLanguageApp())
        Locale.setDefault(locale)
        // A fresh Configuration carries only the locale, and updateConfiguration applies it to the
        // resources that setContentView will later inflate from.
        val config = Configuration()
        config.setLocale(locale)
        baseContext.resources.updateConfiguration(config, baseContext.resources.displayMetrics)
    }

    fun GetSubscription() {
        val api: ApiInterface = RetrofitClient.getRetrofitInstance().create(ApiInterface::class.java)
        // The call runs asynchronously. The callback updates the views, so it relies on Retrofit
        // delivering it on the Android main thread.
        api.get_subscription(prefs.GetToken(), prefs.GetLanguageApp())
            .enqueue(object : Callback<ServerData.Message> {
                override fun onResponse(
                    call: Call<ServerData.Message?>,
                    response: Response<ServerData.Message?>
                ) {
                    // A null body or a false status counts as not subscribed, but only the labels
                    // change. The saved subscription flag is left as it was.
                    if (response.body()?.status == true) {
                        // An empty sub means no active subscription and is saved as false. Any
                        // other text is shown before sub_desc and saved as true.
                        if (response.body()!!.sub == "") {
                            prefs.SetSubscription(false)
                            txt_pro.text = this@Setting.getString(R.string.version_demo)
                            txt_subs.text = getString(R.string.shop_ver_pro)
                        } else {
                            txt_pro.text = getString(R.string.version_pro)
                            txt_subs.text = response.body()!!.sub + " " + getString(R.string.sub_desc)
                            prefs.SetSubscription(true)
                        }
                    } else {
                        txt_pro.text = this@Setting.getString(R.string.version_demo)
                        txt_subs.text = getString(R.string.shop_ver_pro)
                    }
                }

                // On network failure the labels keep their previous text and only a toast is
                // shown.
                override fun onFailure(call: Call<ServerData.Message?>, t: Throwable) {
                    Log.e(App.logName, t.toString())
                    App.ShowToastError(getString(R.string.internet))
                }
            })
    }

    fun SetVideo() {
        // The overlay appears at once, and the spinner covers the time until the stream is
        // prepared.
        re_video.visibility = View.VISIBLE
        try {
            progress_video.visibility = View.VISIBLE;
            // A translucent window format lets the VideoView surface show inside the overlay.
            window.setFormat(PixelFormat.TRANSLUCENT)
            var mediaController = MediaController(this)
            mediaController.setAnchorView(video_ads);
            var uri = Uri.parse(App.url_video);
            video_ads.setMediaController(mediaController);
            video_ads.setVideoURI(uri);
            video_ads.requestFocus()
            // Playback starts only once the player is prepared, and at that point the spinner is
            // hidden.
            video_ads.setOnPreparedListener { mp: MediaPlayer? ->
                progress_video.visibility = View.GONE
                video_ads.start()
            };
        } catch (e: Exception) {
            progress_video.visibility = View.GONE
        }
    }

    fun SetCheckTheme() {
        // All ticks are cleared first, so at most one is visible afterwards.
        img_tick_1.visibility = View.GONE
        img_tick_2.visibility = View.GONE
        img_tick_3.visibility = View.GONE
        img_tick_4.visibility = View.GONE
        img_tick_5.visibility = View.GONE
        img_tick_6.visibility = View.GONE
        // A stored theme of 0 is treated as the first colour, so a user who never chose a theme
        // still sees the first tick. A stored value matching none of the six colours shows no
        // tick.
        if (prefs.GetTheme() == 0) {
            img_tick_1.visibility = View.VISIBLE
        } else if (prefs.GetTheme() == resources.getColor(R.color.color_1)) {
            img_tick_1.visibility = View.VISIBLE
        } else if (prefs.GetTheme() == resources.getColor(R.color.color_2)) {
            img_tick_2.visibility = View.VISIBLE
        } else if (prefs.GetTheme() == resources.getColor(R.color.color_3)) {
            img_tick_3.visibility = View.VISIBLE
        } else if (prefs.GetTheme() == resources.getColor(R.color.color_4)) {
            img_tick_4.visibility = View.VISIBLE
        } else if (prefs.GetTheme() == resources.getColor(R.color.color_5)) {
            img_tick_5.visibility = View.VISIBLE
        } else if (prefs.GetTheme() == resources.getColor(R.color.color_6)) {
            img_tick_6.visibility = View.VISIBLE
        }
    }

    override fun onBackPressed() {
        // Back first dismisses a visible video and stops playback. Only a second press leaves the
        // screen.
        if (re_video.visibility == View.VISIBLE) {
            re_video.visibility = View.GONE
            video_ads.stopPlayback()
        } else {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // The subscription is refreshed on every resume, which includes the first one right after
        // onCreate. It is skipped when the stored token is the literal string "null".
        if (prefs.GetToken() != "null") {
            GetSubscription()
        }
    }

    override fun attachBaseContext(newBase: Context?) {
        // Wrapping the base context routes layout inflation through ViewPump. A null newBase fails
        // here with a NullPointerException.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase!!));
    }
}
