/*
 * Runs the subscription shop screen. Each of three cards maps a product id and a price to a
 * payment page opened in the browser, carrying a device token kept in Prefs. The screen also links
 * to support and a privacy page, plays a help video in an overlay that back and the close icon
 * dismiss, and scrolls an image strip on a timer that onDestroy cancels. SetSubscription and
 * GetMerch reach the server through Retrofit callbacks.
 */
package com.app.fnest.activity

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.PixelFormat
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.MediaController
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.app.fnest.App
import com.app.fnest.R
import com.app.fnest.api.ApiInterface
import com.app.fnest.api.RetrofitClient
import com.app.fnest.api.ServerData
import com.app.fnest.model.Prefs
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import java.security.SecureRandom
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ShopBazaar : AppCompatActivity() {
 lateinit var card_shop_1: CardView
 lateinit var card_shop_2: CardView
 lateinit var card_shop_3: CardView
 lateinit var re_video: RelativeLayout
 lateinit var img_close: ImageView
 lateinit var img_close_shop: ImageView
 lateinit var video_ads: VideoView
 lateinit var prefs: Prefs
 lateinit var progress_video: ProgressBar
 lateinit var timer: Timer
 lateinit var scrollView: HorizontalScrollView
 /**
  * Product id of the last tapped card; payment puts it in the URL and SetSubscription sends it, so
  * it must be set before either runs.
  */
 var sku = ""
 var conter: Int = 4
 lateinit var txt_support: TextView
 lateinit var txt_private: TextView
 lateinit var txt_help: TextView
 override fun onCreate(savedInstanceState: Bundle?) {
  super.onCreate(savedInstanceState)
  // Runs before setContentView so the layout's strings use the saved app language; it also creates
  // prefs, which is built again below.
  SetLangouch()
  setContentView(R.layout.activity_shop_bazaar)
  window.statusBarColor = resources.getColor(R.color.back_online)
  // Pads the root by the system bar heights so content is not drawn under them; returning insets
  // passes them on to child views.
  ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.re_back)) { v, insets ->
   val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
   v.setPadding(
    v.paddingLeft,
    systemBars.top,
    v.paddingRight,
    systemBars.bottom
   )
   insets
  }
  prefs = Prefs()
  prefs.Main(this)
  img_close_shop = findViewById(R.id.img_close_shop)
  img_close_shop.setOnClickListener { finish() }
  progress_video = findViewById(R.id.progress_video)
  video_ads = findViewById(R.id.video_ads)
  img_close = findViewById(R.id.img_close)
  img_close.setOnClickListener {
   re_video.visibility = View.GONE
   video_ads.stopPlayback()
  }
  re_video = findViewById(R.id.re_video)
  // An empty listener makes the overlay clickable, so taps on it are consumed instead of reaching
  // the shop cards beneath.
  re_video.setOnClickListener { }
  card_shop_1 = findViewById(R.id.card_shop_1)
  // Each price is in thousands of toman; payment multiplies it by 1000, so 90 becomes 90000.
  card_shop_1.setOnClickListener {
   ShopZarinpall("sub_1", 90)
  }
  card_shop_2 = findViewById(R.id.card_shop_2)
  card_shop_2.setOnClickListener {
   ShopZarinpall("sub_6", 200)
  }
  card_shop_3 = findViewById(R.id.card_shop_3)
  card_shop_3.setOnClickListener {
   ShopZarinpall("sub_20", 350)
  }
  txt_support = findViewById(R.id.txt_support)
  txt_support.setOnClickListener {
   val uri = Uri.parse(App.INSTAGRAM)
   val instagram = Intent(Intent.ACTION_VIEW, uri)
   // Tries the Instagram app first; if it is not installed, the catch opens the same link in any
   // app that handles it.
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
  txt_private = findViewById(R.id.txt_private)
  txt_private.setOnClickListener {
   val browserIntent = Intent(Intent.ACTION_VIEW)
   browserIntent.data = Uri.parse(App.private)
   startActivity(browserIntent)
  }
  txt_help = findViewById(R.id.txt_help)
  txt_help.setOnClickListener {
   // The video streams from App.url_video, so it is opened only with a connection; otherwise a
   // toast is shown.
   if (App.isConnected()) {
    SetVideo()
   } else {
    App.ShowToastError(getString(R.string.internet))
   }
  }

  MoveImages()
 }

 /**
  * Stores the server's merchant value in App.merch when status is true; a failed call is only
  * logged.
  */
 fun GetMerch() {
  val registerAPI = RetrofitClient.getRetrofitInstance().create(
   ApiInterface::class.java
  )
  val call = registerAPI.get_setting()
  call.enqueue(object : Callback<ServerData.Message?> {
   override fun onResponse(
    call: Call<ServerData.Message?>,
    response: Response<ServerData.Message?>
   ) {
    if (response.body()!!.status == true) {
     App.merch = response.body()!!.merchend.toString()
    }
   }

   override fun onFailure(call: Call<ServerData.Message?>, t: Throwable) {
    Log.e(App.logName, t.toString())
   }
  })
 }

 /**
  * Records the product id in sku and looks up its display title before handing both to payment.
  */
 fun ShopZarinpall(productId: String, toman: Int) {
  sku = productId
  var title: String? = ""
  when (productId) {
   "sub_20" -> {
    title = getString(R.string.sub_20)
   }
   "sub_1" -> {
    title = getString(R.string.sub_1)
   }
   "sub_6" -> {
    title = getString(R.string.sub_6)
   }
  }
  payment(toman.toLong(), title!!)
 }

 /**
  * Opens the payment page with amount times 1000, title, sku and the device token as query values;
  * card two's 200 becomes Amount=200000.
  */
 fun payment(amount: Long, title: String) {
  val amountTooman = amount * 1000
  var token = prefs.GetToken()
  // When no token is stored, a 45-character random one is saved so later payments and
  // SetSubscription send the same value.
  if (token == "null") {
   token = getRandomString(45)
   prefs.SetToken(token)
  }
  val Url =
   "https://payments.example/fontstory/send.php?Amount=" + amountTooman + "&Description=" + title + "&product_id=" + sku + "&token=" + token
  val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(Url))
  startActivity(browserIntent)
 }

 var ALLOWED_CHARACTERS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"

 /**
  * Each character is picked uniformly from the 62 allowed ones using SecureRandom.
  */
 private fun getRandomString(sizeOfRandomString: Int): String {
  val random = SecureRandom()
  val sb = StringBuilder(sizeOfRandomString)
  for (i in 0 until sizeOfRandomString) sb.append(ALLOWED_CHARACTERS[random.nextInt(ALLOWED_CHARACTERS.length)])
  return sb.toString()
 }

 fun MoveImages() {
  scrollView = findViewById(R.id.scrollView)
  // Block manual scrolling; the strip is moved one pixel every 10 ms and wraps around
  scrollView.setOnTouchListener { v: View?, event: MotionEvent? -> true }
  timer = Timer()
  timer.scheduleAtFixedRate(object : TimerTask() {
   override fun run() {
    // Timer tasks run off the main thread, so the view is changed through runOnUiThread; reaching
    // scrollX 1850 takes about 18.5 s before the reset to 0.
    runOnUiThread {
     if (scrollView.scrollX < 1850) {
      scrollView.scrollX = scrollView.scrollX + 1
     } else {
      scrollView.scrollX = 0
     }
    }
   }
  }, 0, 10)
 }

 fun SetLangouch() {
  prefs = Prefs()
  prefs.Main(this)
  val language = prefs.GetLanguageApp()
  // The stored language tag sets both the default locale and the resources configuration, so
  // getString returns text in that language.
  val locale = Locale.forLanguageTag(language!!)
  Locale.setDefault(locale)
  val config = Configuration()
  config.setLocale(locale)
  baseContext.resources.updateConfiguration(
   config,
   baseContext.resources.displayMetrics
  )
 }

 /**
  * Sends sku and the stored token; on status true it saves the token the server returns and marks
  * the subscription active, otherwise it shows the server's message.
  */
 fun SetSubscription(purchaseToken: String) {
  val registerAPI = RetrofitClient.getRetrofitInstance().create(
   ApiInterface::class.java
  )
  val call = registerAPI.set_subscription(sku, prefs.GetToken())
  call.enqueue(object : Callback<ServerData.Message?> {
   override fun onResponse(
    call: Call<ServerData.Message?>,
    response: Response<ServerData.Message?>
   ) {
    if (response.body()!!.status == true) {
     prefs.SetToken(response.body()!!.token.toString())
     prefs.SetSubscription(true)
     App.ShowToastSuccess(getString(R.string.succses))
    } else {
     App.ShowToastError(response.body()!!.message.toString())
    }
   }

   override fun onFailure(call: Call<ServerData.Message?>, t: Throwable) {
    Log.e(App.logName, t.toString())
    App.ShowToastError(getString(R.string.internet))
   }
  })
 }


 override fun onBackPressed() {
  // Back first closes the video overlay and stops playback; only when it is hidden does it leave
  // the screen.
  if (re_video.visibility == View.VISIBLE) {
   re_video.visibility = View.GONE
   video_ads.stopPlayback()
  } else {
   super.onBackPressed()
  }
 }

 /**
  * Shows the overlay with a spinner and loads the video with a media controller; the prepared
  * listener hides the spinner and starts playback when the player is ready.
  */
 fun SetVideo() {
  re_video.visibility = View.VISIBLE
  try {
   progress_video.visibility = View.VISIBLE
   window.setFormat(PixelFormat.TRANSLUCENT)
   val media_controller: MediaController = MediaController(this)
   media_controller.setAnchorView(video_ads)
   val video_path: Uri = Uri.parse(App.url_video)
   video_ads.setMediaController(media_controller)
   video_ads.setVideoURI(video_path)
   video_ads.requestFocus()
   video_ads.setOnPreparedListener { mp ->
    progress_video.visibility = View.GONE
    video_ads.start()
   }
  } catch (e: Exception) {
   progress_video.visibility = View.GONE
  }
 }

 override fun onDestroy() {
  // Stops the timer so its tasks no longer scroll the view after the activity is gone.
  timer.cancel()
  super.onDestroy()
 }

 /**
  * Wraps the base context with ViewPump so its inflation interceptors apply to this activity's
  * views.
  */
 override fun attachBaseContext(newBase: Context) {
  super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
 }
}
