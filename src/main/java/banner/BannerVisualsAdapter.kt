/*
 * Feeds a banner carousel. Each page is a full-size ImageView built in code and loaded from its
 * visual's image URL. A tap passes the page's position to the onClick callback. The fitWhole flag
 * picks one scale type for every page.
 */
package banner

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.aldatix.managers.ImageLoader

/**
 * The pages of a banner carousel: each visual's image; a tap reports its position.
 */
class BannerVisualsAdapter(
    private val fitWhole: Boolean,
    private val visuals: ArrayList<BannerVisual>,
    private val context: Context,
    private val onClick: (Int) -> Unit
) : RecyclerView.Adapter<BannerVisualsAdapter.BannerViewHolder>() {

    class BannerViewHolder(val image: ImageView) : RecyclerView.ViewHolder(image)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        val image = ImageView(context)
        image.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        /**
         * FIT_CENTER shows the whole image inside the page, possibly with empty bands. CENTER_CROP
         * fills the page and cuts off what overflows.
         */
        image.scaleType = if (fitWhole) ImageView.ScaleType.FIT_CENTER else ImageView.ScaleType.CENTER_CROP
        return BannerViewHolder(image)
    }

    override fun onBindViewHolder(holder: BannerViewHolder, position: Int) {
        ImageLoader.load(holder.image, visuals[position].getBannerImageUrl())
        // The position is read when the tap happens, not when the page is bound, so it follows
        // later moves. It can be RecyclerView.NO_POSITION (-1) if the page is no longer bound.
        holder.image.setOnClickListener { onClick(holder.bindingAdapterPosition) }
    }

    override fun getItemCount() = visuals.size
}
