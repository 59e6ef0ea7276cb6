/*
 * Binds a list of testimonial records to cards in a RecyclerView. Each card shows the feedback
 * text, the author's first name with the word "Class" and the grade name, the school name, and a
 * photo loaded over the network. Each card also gets a coloured top strip picked from two colours
 * by its position. The adapter keeps the list it was given rather than a copy, and reads it on
 * every count and bind.
 */
package com.quavodor.school.modules.live_class.freemium.controller.adapters;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.live_class.freemium.model.data.TestimonialsData;

import java.util.ArrayList;

public class NewTestimonialAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    /**
     * Replaced by the constructor argument, so the empty list here is only what the field holds
     * before that assignment.
     */
    private ArrayList<TestimonialsData> testimonialsDataArrayList =new ArrayList<TestimonialsData>();
    private String[] color = {"#2B89EA","#FF7E25" };
    /**
     * Starts at -1 and is set from the position on every bind, so colour follows position:
     * even positions get #2B89EA, odd positions #FF7E25.
     */
    private int colorCounter =-1;

    /**
     * Stores the caller's list object itself. Later additions or removals by the caller show up in
     * getItemCount and onBindViewHolder, but the RecyclerView only redraws after a notify call.
     */
    public NewTestimonialAdapter(ArrayList<TestimonialsData> testimonials) {
        testimonialsDataArrayList=testimonials;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Inflating with a null parent means the root layout parameters declared in
            // view_testimonial are not applied to the card.
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_testimonial,null);
            return new TestimonialCardViewHolder(layoutView);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TestimonialCardViewHolder testimonialCardViewHolder = (TestimonialCardViewHolder)holder;
        final TestimonialsData testimonialsData = getItem(position);

        testimonialCardViewHolder.tvDescription.setText(testimonialsData.getFeedbackComment());

        NewProfileData userProfileData = testimonialsData.getUserProfileData();

        // Without profile data, the else branch blanks the name, the school and the image. A
        // recycled holder would otherwise keep the text and photo of the card it showed before.
        if(userProfileData != null)
        {
            String firstName = "";
            String lastName = "";

            //--set user name--//
            if(!TextUtils.isEmpty(userProfileData.getFirstName()))
            {
                firstName = userProfileData.getFirstName();
            }

            if(!TextUtils.isEmpty(userProfileData.getLastName()))
            {
                lastName = userProfileData.getLastName();
            }
            // Only the first name is shown. With an empty first name the text starts with ", Class
            // " followed by the grade name.
            testimonialCardViewHolder.tvName.setText(firstName+", Class "+userProfileData.getGradeName());
            testimonialCardViewHolder.tvSchool.setText(userProfileData.getSchoolName());

            testimonialCardViewHolder.profilePic
                    .setImageUrl(userProfileData.getUserImageUrlOriginal(), QuavodorApplication.getInstance().getImageLoader());

        }
        else
        {
            testimonialCardViewHolder.tvName.setText("");
            testimonialCardViewHolder.tvSchool.setText("");
            testimonialCardViewHolder.profilePic
                    .setImageUrl(null, QuavodorApplication.getInstance().getImageLoader());
        }
        // The modulo keeps the index within the two colours. For example, position 5 gives 5 % 2 =
        // 1, which picks the second colour.
        colorCounter = position % color.length;
        if(colorCounter>= color.length)
            colorCounter =0;
        testimonialCardViewHolder.lltop.setBackgroundColor(Color.parseColor(color[colorCounter]));

    }

    @Override
    public int getItemCount() {
        return testimonialsDataArrayList.size();
    }

    /**
     * Throws if the position is outside the list; positions come from RecyclerView, which stays
     * within getItemCount.
     */
    private TestimonialsData getItem(int position) {

        return testimonialsDataArrayList.get(position);
    }

    /**
     * Looks up the card's child views once per inflated layout, so each bind only sets values on
     * these cached fields.
     */
    public static class TestimonialCardViewHolder extends RecyclerView.ViewHolder {
        public CardView cvTestimonial;
        public NetworkImageView profilePic;
        public RelativeLayout lltop;
        public TextView tvDescription,tvName,tvSchool;

        public TestimonialCardViewHolder(View v) {
            super(v);
            cvTestimonial = (CardView) v.findViewById(R.id.cvTestimonial);
            profilePic = (NetworkImageView) v.findViewById(R.id.profilePic);
            tvDescription=(TextView)v.findViewById(R.id.tvDescription);
            tvName=(TextView)v.findViewById(R.id.tvName);
            tvSchool=(TextView)v.findViewById(R.id.tvSchool);
            lltop =(RelativeLayout)v.findViewById(R.id.lltop);
        }
    }
}
