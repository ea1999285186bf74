/*
 * Binds the font list for MainActivity. Rows 0 and 1 are fixed import and download entries, and
 * each later row previews one font file from App.pathFontZarin. The adapter keeps the list it is
 * given rather than a copy of it. Entries with look 1 show a lock unless prefs report a
 * subscription, and importing also needs a subscription, without which DialogSubscription opens.
 * The pin toggle stores the new state in prefs and then calls fontDate.SetRecycle.
 */
package com.app.fnest.model

import android.app.Activity
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.fnest.App
import com.app.fnest.R
import com.app.fnest.activity.MainActivity

class RecaicleAdapter(val activity: Activity, val list: ArrayList<RecaicleInfo>) :
    RecyclerView.Adapter<RecaicleAdapter.Holder>() {

    /**
     * Looks up the row's views once so that each bind does not repeat findViewById.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val li_font: LinearLayout = view.findViewById(R.id.li_font)
        val txt_title: TextView = view.findViewById(R.id.txt_title)
        val txt_name_font: TextView = view.findViewById(R.id.txt_name_font)
        val img_font: ImageView = view.findViewById(R.id.img_font)
        val img_look: ImageView = view.findViewById(R.id.img_look)
        val txt_new: TextView = view.findViewById(R.id.txt_new)
        val img_pin: ImageView = view.findViewById(R.id.img_pin)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(activity).inflate(R.layout.custom_font, parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val main = activity as MainActivity
        val info = list[position]
        // SetRecycle adds the import and download entries first, so they are told apart by
        // position: a server font may also carry id 0 or 1.
        val lead = position < 2
        holder.txt_title.text = info.title
        // The title shows only when end is 1. INVISIBLE keeps its space, so the rows line up.
        holder.txt_title.visibility = if (info.end == 1) View.VISIBLE else View.INVISIBLE
        holder.img_font.visibility = if (lead) View.VISIBLE else View.GONE
        holder.img_pin.visibility = if (lead) View.GONE else View.VISIBLE
        holder.img_look.visibility =
            if (!lead && info.look == 1 && !main.prefs.GetSubscription()) View.VISIBLE else View.GONE
        holder.txt_new.visibility = if (!lead && info.newFont == 1) View.VISIBLE else View.GONE

        if (position == 0) {
            holder.img_font.setImageResource(R.drawable.upload)
            // Reset because a recycled holder may still carry a font file's typeface from an
            // earlier position.
            holder.txt_name_font.typeface = Typeface.DEFAULT
            holder.txt_name_font.text = activity.getString(R.string.import_font)
            holder.li_font.setOnClickListener {
                // Without a subscription, the dialog opens with the key import instead of
                // importing.
                if (main.prefs.GetSubscription()) main.ImportFont() else main.DialogSubscription("import")
            }
        } else if (position == 1) {
            holder.img_font.setImageResource(R.drawable.download)
            holder.txt_name_font.typeface = Typeface.DEFAULT
            holder.txt_name_font.text = activity.getString(R.string.download_font)
            holder.li_font.setOnClickListener { main.dialogFont.FontDialog(activity) }
        } else {
            // Previews the font by drawing the label in that file's typeface, loaded on each bind
            // from App.pathFontZarin plus the entry's font name.
            holder.txt_name_font.typeface = Typeface.createFromFile(App.pathFontZarin + info.font)
            holder.txt_name_font.text = activity.getString(R.string.font)
            // Pin state is read from prefs on each bind: full opacity when pinned, 0.3 when not.
            holder.img_pin.alpha = if (main.prefs.GetPin(info.font)) 1f else 0.3f
            holder.img_pin.setOnClickListener {
                // Flips the stored value and then asks fontDate to rebuild the list so that it
                // reflects the new pin.
                main.prefs.SetPin(info.font, !main.prefs.GetPin(info.font))
                main.fontDate.SetRecycle()
            }
            // look is passed along so that SetTypeface receives this entry's lock flag.
            holder.li_font.setOnClickListener { main.SetTypeface(info.font, info.look) }
        }
    }
}
