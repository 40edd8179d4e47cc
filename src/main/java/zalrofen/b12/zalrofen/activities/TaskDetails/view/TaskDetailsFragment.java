/*
 * Renders one task: due and sent dates, title, HTML description, category, urgency, approval
 * status, recipient count, organisation logo and a strip of attachments. The setters are meant to
 * be called before the fragment is added, because onCreateView reads the approval flag in
 * initViews and onViewCreated then fills the bound views in initTask. Taps lead to other screens:
 * links to WebActivity, the recipients row to TaskRecipientsActivity, photos to TaskImagesActivity
 * and other files to TaskAttachmentsActivity. The approve button reports the task to an
 * ApproveListener.
 */
package zalrofen.b12.zalrofen.activities.TaskDetails.view;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import zalrofen.b12.zalrofen.R;
import zalrofen.b12.zalrofen.main.objects.local.FileObject;
import zalrofen.b12.zalrofen.main.objects.local.TaskObject;
import zalrofen.b12.zalrofen.main.utils.DateUtils;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TaskDetailsFragment extends Fragment implements AttachmentsAdapter.AttachmentsAdapterOnClickHandler {

    private TextView messageCountText;
    private TextView sentDateText;
    private TextView timeText;
    private TextView titleText;
    private TextView urgentTaskButton;
    private ImageView taskImage;
    private TextView categoryButton;
    private TextView approvalStatusButton;
    private RecyclerView attachmentsRecyclerView;
    private WebView descriptionView;
    private Button approveButton;
    private LinearLayout attachmentNumLayout;
    private TextView attachmentNumText;
    private TextView recipientsNumText;
    private View attachmentSeperator;
    private AttachmentsAdapter attachmentsAdapter;
    private Target logoTarget;
    private TaskObject taskObject;
    /**
     * Read only in initViews, so it takes effect only if set before the view is created.
     */
    private boolean isAvailableForApprovals;
    private ImageView approveImage;
    private LinearLayout recipientsLayout;

    /**
     * Cleared in initTask when the due date has passed; after that the approve button stays
     * visible but its clicks do nothing.
     */
    private boolean canApprove = true;
    private ApproveListener approveListener;
    /**
     * Defaults to true; setShowApprovalStatus must be called before onViewCreated for a change to
     * show.
     */
    private boolean showApprovalStatus = true;

    public TaskDetailsFragment() {
    }

    /**
     * Only works after onCreateView has bound messageCountText; before that the field is null.
     */
    public void setMessageCount(int messageCount) {
        messageCountText.setText(getString(R.string.total_sms_count) + " " + messageCount);
        messageCountText.setVisibility(View.VISIBLE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.fragment_task_details, container, false);
        initViews(layout);
        return layout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Filled here rather than in onCreateView so that every view is already bound by
        // initViews.
        initTask();
    }

    /**
     * Only stores the task; the screen is filled from it in the next onViewCreated.
     */
    public void setTask(TaskObject taskObject) {
        this.taskObject = taskObject;
    }

    public void setApproveListener(ApproveListener approveListener) {
        this.approveListener = approveListener;
    }

    private void initViews(View layout) {
        messageCountText = layout.findViewById(R.id.messageCountText);
        timeText = layout.findViewById(R.id.timeText);
        sentDateText = layout.findViewById(R.id.timeText2);
        titleText = layout.findViewById(R.id.titleText);
        taskImage = layout.findViewById(R.id.taskImage);
        categoryButton = layout.findViewById(R.id.categoryNameButton);
        approvalStatusButton = layout.findViewById(R.id.approvalStatusButton);
        attachmentsRecyclerView = layout.findViewById(R.id.attachmentsRecyclerView);
        descriptionView = layout.findViewById(R.id.descriptionView);
        urgentTaskButton = layout.findViewById(R.id.urgentTaskButton);
        approveButton = layout.findViewById(R.id.approveButton);
        approveImage = layout.findViewById(R.id.approveImage);
        // Approve visibility is fixed when the views are created, from the flag set beforehand.
        if (isAvailableForApprovals) {
            approveButton.setVisibility(View.VISIBLE);
            approveImage.setVisibility(View.VISIBLE);
        } else {
            approveButton.setVisibility(View.GONE);
            approveImage.setVisibility(View.GONE);
        }
        approveButton.setOnClickListener(view -> {
            // A click is ignored when no listener is set or when canApprove was cleared for a past
            // due date.
            if (approveListener != null && canApprove) {
                approveListener.onApprovePressed(taskObject);
            }
        });
        attachmentNumLayout = layout.findViewById(R.id.attachmentNumLayout);
        attachmentNumText = layout.findViewById(R.id.numOfAttachmentsText);
        attachmentSeperator = layout.findViewById(R.id.view4);
        recipientsNumText = layout.findViewById(R.id.numOfRecipientsText);
        recipientsLayout = layout.findViewById(R.id.recipientsLayout);

        recipientsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recipientsLayoutPressed();
            }
        });

        // A horizontal list, one thumbnail per attachment, handled by AttachmentsAdapter with this
        // fragment as its click handler.
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        attachmentsAdapter = new AttachmentsAdapter(TaskDetailsFragment.this, getActivity());
        attachmentsRecyclerView.setAdapter(attachmentsAdapter);
        attachmentsRecyclerView.setLayoutManager(horizontalLayoutManager);
        attachmentsRecyclerView.setHasFixedSize(true);

        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        // Adding and removing thumbnails each animate over 1000 ms.
        itemAnimator.setAddDuration(1000);
        itemAnimator.setRemoveDuration(1000);
        attachmentsRecyclerView.setItemAnimator(itemAnimator);

        WebSettings settings = descriptionView.getSettings();
        // Every link the page tries to open is sent to WebActivity instead; returning true stops
        // this WebView from loading it itself.
        descriptionView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
                return true;
            }
        });

        // JavaScript is off for the description, and both the normal and fixed-width default font
        // sizes are 13.
        settings.setJavaScriptEnabled(false);
        settings.setDefaultFontSize(13);
        settings.setDefaultFixedFontSize(13);
        descriptionView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.no_color));
    }

    private void recipientsLayoutPressed() {
        if (taskObject != null) {

            Intent intent = new Intent(getActivity(), TaskRecipientsActivity.class);
            // Copies the recipients into a list; when the task has none, an empty list is sent,
            // which Gson writes as "[]".
            List<Object> recipients = taskObject.getRecipients() != null
                    ? new ArrayList<>(taskObject.getRecipients()) : new ArrayList<>();
            String recipientsJson = new Gson().toJson(recipients);
            intent.putExtra("recipients", recipientsJson);
            startActivity(intent);
        }
    }

    /**
     * Does nothing without a task. Each field is written only when its value is non-null, so
     * missing values keep whatever the layout defines.
     */
    private void initTask() {

        if (taskObject != null) {
            Date dueDate = taskObject.getTaskTime();
            if(dueDate != null) {
                timeText.setText(getString(R.string.due_date) + " " + DateUtils.getPrettyFullDate(dueDate));
                // A due date earlier than now disables approval and greys the button.
                if(dueDate.getTime() < new Date().getTime()) {
                    canApprove = false;
                    approveButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.default_gray_color));
                }
            }
            Date sentDate = taskObject.getModifyDate();
            if (sentDate != null) {
                sentDateText.setText(getString(R.string.sent_date) + ": " + DateUtils.getPrettyFullDate(sentDate));
            }
            String taskName = taskObject.getName();
            if (taskName != null) {
                titleText.setText(taskName);
            }
            String htmlData = taskObject.getDescriptionHTML();
            if (htmlData != null) {
                descriptionView.loadData(htmlData, "text/html; charset=UTF-8", null);
            }
            String categoryName = taskObject.getCategoryName();
            if (categoryName != null) {
                categoryButton.setVisibility(View.VISIBLE);
                categoryButton.setText(categoryName);
            }
            // The urgency badge is always shown: red with "urgent" or green with "normal".
            if (taskObject.isUrgent()) {
                urgentTaskButton.setVisibility(View.VISIBLE);
                urgentTaskButton.setBackgroundResource(R.drawable.red_rounded_button);
                urgentTaskButton.setText(getString(R.string.urgent));
            } else {
                urgentTaskButton.setVisibility(View.VISIBLE);
                urgentTaskButton.setBackgroundResource(R.drawable.green_rounded_button);
                urgentTaskButton.setText(getString(R.string.normal));
            }
            // Hidden with INVISIBLE rather than GONE, so the badge still takes up its space.
            if (showApprovalStatus) {
                if (taskObject.isApproved()) {
                    approvalStatusButton.setVisibility(View.VISIBLE);
                    approvalStatusButton.setBackgroundResource(R.drawable.green_rounded_button);
                    approvalStatusButton.setText(getString(R.string.approved));
                } else {
                    approvalStatusButton.setVisibility(View.VISIBLE);
                    approvalStatusButton.setBackgroundResource(R.drawable.red_rounded_button);
                    approvalStatusButton.setText(getString(R.string.pending_approval));
                }
            } else {
                approvalStatusButton.setVisibility(View.INVISIBLE);
            }

            List<?> recipientsArray = taskObject.getRecipients();
            if (recipientsArray != null) {
                // Sizes 0 and 1 use the singular string and 2 or more the plural; for example, 1
                // gives "1 message" and 3 gives "3 messages". A null list gives "0" with the
                // plural string, while an empty list gives "0" with the singular.
                if (recipientsArray.size() < 2) {
                    recipientsNumText.setText(recipientsArray.size() + " " + getString(R.string.message));
                } else {
                    recipientsNumText.setText(recipientsArray.size() + " " + getString(R.string.messages));
                }
            } else {
                recipientsNumText.setText("0" + " " + getString(R.string.messages));
            }

            String imageUrl = taskObject.getOrgLogoUrl();
            if (imageUrl != null) {
                // No placeholder is used; if loading fails, the image view keeps whatever it
                // showed before. The fragment keeps the target, which Picasso holds only weakly.
                Picasso.get().load(imageUrl).noPlaceholder().into(logoTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        // Crops the downloaded logo to a circle before showing it.
                        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
                        roundedBitmapDrawable.setCircular(true);
                        taskImage.setImageDrawable(roundedBitmapDrawable);
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                });
            } else {
                // Without a logo URL a built-in empty-task image is shown.
                taskImage.setImageResource(R.drawable.empty_task);
            }

            // An empty list hides the strip, its count row and the separator; otherwise the
            // thumbnails are handed to the adapter and the count is shown.
            List<FileObject> files = taskObject.getAllAttachments();

            if (files.size() > 0) {
                attachmentsRecyclerView.setVisibility(View.VISIBLE);
                attachmentNumLayout.setVisibility(View.VISIBLE);
                attachmentSeperator.setVisibility(View.VISIBLE);
                attachmentsAdapter.addThumbnails(files);
                attachmentNumText.setText(files.size() + " " + getString(R.string.attachments));
            } else {
                attachmentsRecyclerView.setVisibility(View.GONE);
                attachmentNumLayout.setVisibility(View.GONE);
                attachmentSeperator.setVisibility(View.GONE);
            }
        }
    }

    /**
     * For a photo, finds the index of its URL in the task's image list and falls back to 0 when
     * there is no match. Example: with images [a, b, c], tapping b opens the viewer at index 1.
     * Any other file type is sent to TaskAttachmentsActivity as JSON.
     */
    @Override
    public void onClick(int adapterPosition, FileObject fileObject) {
        if (fileObject.getType().equals("photo")) {
            List<String> images = taskObject.getImages();
            int position = 0;
            for (int i = 0; i < images.size(); i++) {
                String url = images.get(i);
                if (fileObject.getFileUrl().equals(url)) {
                    position = i;
                    break;
                }
            }
            Intent intent = new Intent(getActivity(), TaskImagesActivity.class);
            intent.putExtra("selected_image_index", position);
            // Copied into an ArrayList so that it can go into the intent as a Serializable extra,
            // which a plain List cannot.
            ArrayList<String> imageUrlsList = new ArrayList<>(images);
            intent.putExtra("image_urls", imageUrlsList);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), TaskAttachmentsActivity.class);
            String fileJson = new Gson().toJson(fileObject, FileObject.class);
            intent.putExtra("file", fileJson);
            startActivity(intent);
        }
    }

    public void setAvailableForApprovals(boolean isAvailableForApprovals) {
        this.isAvailableForApprovals = isAvailableForApprovals;
    }

    public void setShowApprovalStatus(boolean showApprovalStatus) {
        this.showApprovalStatus = showApprovalStatus;
    }

    /**
     * Implemented by TaskDetailsActivity and receives the task this fragment shows.
     */
    public interface ApproveListener {
        void onApprovePressed(TaskObject taskObject);
    }
}
