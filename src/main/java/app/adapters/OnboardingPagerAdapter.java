/*
 * Supplies the onboarding slides to a ViewPager. Each page is a freshly inflated view filled with
 * the image, title and description found at the same index in three parallel arrays. That view
 * itself is the page key: it is added to the container on instantiate and removed on destroy.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.renrebex.renrebex.R;

public class OnboardingPagerAdapter extends PagerAdapter {
    Context context;
    LayoutInflater inflater;
    int[] images = {
            R.drawable.undraw_my_app_re_gxtj,
            R.drawable.undraw_books,
            R.drawable.undraw_sharing_knowledge,
            R.drawable.undraw_online_discussion
    };
    int[] titles = {
            R.string.first_slide_title,
            R.string.second_slide_title,
            R.string.third_slide_title,
            R.string.fourth_slide_title
    };
    int[] descriptions = {
            R.string.first_slide_desc,
            R.string.second_slide_desc,
            R.string.third_slide_desc,
            R.string.fourth_slide_desc
    };
    public OnboardingPagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // The count comes from titles alone, so images and descriptions need at least as many
        // entries, or instantiateItem throws ArrayIndexOutOfBoundsException.
        return titles.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Identity comparison works because instantiateItem returns the page view itself as its
        // key.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because the view is added to the container by hand below; adding
        // it a second time would throw.
        View view = inflater.inflate(R.layout.include_on_bording_slide_layout, container, false);

        ImageView imageView = view.findViewById(R.id.slider_image);
        TextView headingTextView = view.findViewById(R.id.slider_heading);
        TextView descriptionTextView = view.findViewById(R.id.slider_desc);

        imageView.setImageResource(images[position]);
        headingTextView.setText(titles[position]);
        descriptionTextView.setText(descriptions[position]);

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View)object);
    }
}
