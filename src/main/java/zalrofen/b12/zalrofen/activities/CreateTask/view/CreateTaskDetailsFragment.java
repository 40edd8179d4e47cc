/*
 * Builds the task-details step of task creation: title, description, urgency, category and
 * attachments, all handed to the host CreateTaskActivity when the user moves on. Attachments come
 * from the camera, a video or audio recorder, or a library picker. Each chosen path goes through
 * getFile, which compresses or converts it off the main thread, then through uploadFile, which
 * stores it in a blob container and returns its URL. The fragment depends on that host activity
 * for the saved task, the progress bar, alerts and the final hand-off. The config passed in the
 * arguments supplies the categories and the container addresses.
 */
package zalrofen.b12.zalrofen.activities.CreateTask.view;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import b12.b12.SchedulerProvider;

import zalrofen.b12.zalrofen.R;
import zalrofen.b12.zalrofen.activities.TaskDetails.view.TaskAttachmentsActivity;
import zalrofen.b12.zalrofen.activities.TaskDetails.view.TaskImagesActivity;
import zalrofen.b12.zalrofen.main.objects.local.ConfigurationItemObject;
import zalrofen.b12.zalrofen.main.objects.local.CreateTaskConfigurations;
import zalrofen.b12.zalrofen.main.objects.local.FileObject;
import zalrofen.b12.zalrofen.main.objects.local.TaskObject;
import zalrofen.b12.zalrofen.main.utils.ConvertUriToFilePath;
import zalrofen.b12.zalrofen.main.utils.FileUtils;
import zalrofen.b12.zalrofen.main.utils.SmsLengthCalculator;
import zalrofen.b12.zalrofen.main.utils.scheduler.BaseSchedulerProvider;

import cafe.adriel.androidaudioconverter.AndroidAudioConverter;
import cafe.adriel.androidaudioconverter.callback.IConvertCallback;
import cafe.adriel.androidaudioconverter.model.AudioFormat;

import com.google.gson.Gson;
import com.iceteck.silicompressorr.SiliCompressor;
import com.microsoft.azure.storage.StorageException;
import com.microsoft.azure.storage.blob.CloudBlobContainer;
import com.microsoft.azure.storage.blob.CloudBlockBlob;

import droidninja.filepicker.FilePickerBuilder;
import droidninja.filepicker.utils.Orientation;

import id.zelory.compressor.Compressor;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.observers.DisposableSingleObserver;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

/**
 * Acts as the click handler for both adapters: category taps are ignored here, and attachment taps
 * open a viewer.
 */
public class CreateTaskDetailsFragment extends Fragment implements CategoriesAdapter.CategoriesAdapterOnClickHandler,
    AttachmentsEditableAdapter.AttachmentsAdapterOnClickHandler{

  private ImageButton closeButton;
  private Button nextButton;
  private Button normalTaskButton;
  private Button urgentTaskButton;
  private EditText titleText;
  private EditText descriptionText;
  private ImageView addAttachmentButton;
  private RecyclerView categoriesRecyclerView;
  private RecyclerView attachmentsRecyclerView;
  private TextView numOfAttachmentsText;
  private TextView lengthText;

  /**
   * Governs whether the description is checked against the SMS-part limit; setUrgency keeps it in
   * step with the button colours.
   */
  private boolean isUrgent;
  /**
   * Parsed from the "create_task_config" argument in onCreateView, which must run before initViews
   * because initViews reads its categories.
   */
  private CreateTaskConfigurations config;
  private CategoriesAdapter categoriesAdapter;
  private AttachmentsEditableAdapter attachmentsAdapter;
  /**
   * Absolute path of the file created for the camera, set in createImageFile and cleared once
   * onActivityResult has queued it for upload.
   */
  private String mCurrentPhotoPath;
  private static final int MY_PERMISSIONS_REQUEST = 123;
  /**
   * Request codes matched in onActivityResult; only these three results are handled by this
   * fragment.
   */
  static final int REQUEST_TAKE_PHOTO = 1;
  static final int REQUEST_CAPTURE_VIDEO = 2;
  static final int REQUEST_RECORD_AUDIO = 3;
  /**
   * Content URI given to the camera app as its output target, since that app cannot write to a raw
   * private path.
   */
  private Uri photoURI;
  /**
   * Holds the batch subscription, each per-file compression and each upload, so onDestroy can
   * cancel everything still running.
   */
  private CompositeDisposable uploadDisposables = new CompositeDisposable();




  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.fragment_create_task_datails, container, false);
    // getArguments() must carry this key, or the parse and the later config reads will fail.
    config = new Gson().fromJson(getArguments().getString("create_task_config"), CreateTaskConfigurations.class);
    initViews(view);
    return view;
  }


  /**
   * Restores a task the activity already holds, so going back to this step shows earlier input
   * again.
   */
  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    if(getActivity() != null){
      TaskObject taskObject = ((CreateTaskActivity)getActivity()).getTaskObject();
      if(taskObject != null){
        // Null fields become empty strings so setText never receives null.
        titleText.setText((taskObject.getName()!=null) ? taskObject.getName() : "");
        descriptionText.setText((taskObject.getDescription()!=null)?taskObject.getDescription() : "");
        if(taskObject.getCategoryId()>=0 && taskObject.getCategoryName()!=null){
          // A category is reselected only when the saved id is non-negative and it has a name.
          categoriesAdapter.setSelectedItem(taskObject.getCategoryId());
        }

        isUrgent = true;
        setUrgency(taskObject.isUrgent());
        // Images, videos, audios and other files are merged into one list in that order, because
        // the adapter shows a single strip; each null group is skipped.
        List<FileObject> thumbnails = new ArrayList();
        List<FileObject> filesToShow = taskObject.getImageFiles();
        if(filesToShow!=null){
          thumbnails.addAll(filesToShow);
        }
        filesToShow = taskObject.getVideos();
        if(filesToShow!=null){
          thumbnails.addAll(filesToShow);
        }
        filesToShow = taskObject.getAudios();
        if(filesToShow!=null){
          thumbnails.addAll(filesToShow);
        }
        filesToShow = taskObject.getFiles();
        if(filesToShow!=null){
          thumbnails.addAll(filesToShow);
        }

        attachmentsAdapter.addThumbnails(thumbnails);
        // The counter reads the adapter's list after adding rather than the merged list, so it
        // matches what is actually shown.
        updateAttachmentText(attachmentsAdapter.getAttachments().size());
      }
    }
  }

  private void initViews(View view){

    closeButton = view.findViewById(R.id.closeButton);
    closeButton.setOnClickListener(v -> showCloseAlert());
    nextButton = view.findViewById(R.id.nextButton);
    nextButton.setOnClickListener(v -> nextButtonPressed());
    normalTaskButton = view.findViewById(R.id.normalTaskButton);
    urgentTaskButton = view.findViewById(R.id.urgentTaskButton);
    titleText = view.findViewById(R.id.titleText);
    descriptionText = view.findViewById(R.id.descriptionText);
    numOfAttachmentsText = view.findViewById(R.id.numOfAttachmentsText);
    addAttachmentButton = view.findViewById(R.id.addAttachmentButton);
    categoriesRecyclerView = view.findViewById(R.id.categoriesRecycler);
    attachmentsRecyclerView = view.findViewById(R.id.attachmentsRecyclerView);
    lengthText = view.findViewById(R.id.lengthText);

    descriptionText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        Log.d("reached", "reached");
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        if(!checkUrgentMessageDescriptionLength()){
          int newCharCount = count - before;
          if(newCharCount>=1){
            String text = descriptionText.getText().toString();
            descriptionText.setText(text.substring(0, text.length()-newCharCount));
            // Moves the cursor to the end, because setText would otherwise place it at the start.
            descriptionText.setSelection(descriptionText.getText().length());
          }
        }
      }

      @Override
      public void afterTextChanged(Editable s) {
        Log.d("reached", "reached");
      }
    });

    addAttachmentButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        addAttachmentButtonPressed();
      }
    });

    LinearLayoutManager layoutManager
        = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
    // Both strips scroll horizontally, with one-second add and remove animations, so each new
    // upload slides into view.
    categoriesAdapter = new CategoriesAdapter(this, getActivity());
    categoriesRecyclerView.setAdapter(categoriesAdapter);
    categoriesRecyclerView.setLayoutManager(layoutManager);
    categoriesRecyclerView.setHasFixedSize(true);
    RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
    animator.setAddDuration(1000);
    animator.setRemoveDuration(1000);
    categoriesRecyclerView.setItemAnimator(animator);

    layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
    attachmentsAdapter = new AttachmentsEditableAdapter(this, getActivity());
    attachmentsRecyclerView.setAdapter(attachmentsAdapter);
    attachmentsRecyclerView.setLayoutManager(layoutManager);
    attachmentsRecyclerView.setHasFixedSize(true);
    animator = new DefaultItemAnimator();
    animator.setAddDuration(1000);
    animator.setRemoveDuration(1000);
    attachmentsRecyclerView.setItemAnimator(animator);

    normalTaskButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        setUrgency(false);
      }
    });

    urgentTaskButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        setUrgency(true);
      }
    });

    if(config.getCategories() != null){
      categoriesAdapter.addItems(config.getCategories());
    }
    // Starts the counter at zero; it is refreshed after each upload, each removal and each
    // restore.
    numOfAttachmentsText.setText("0" + " " + getString(R.string.attachments));
  }

  /**
   * Returns true when the description is within limits. Only urgent tasks are measured: the SMS
   * calculator gives the part count and the characters left, both shown in lengthText. A part
   * count above maxParts returns false. For normal tasks the label is cleared and the result is
   * always true.
   */
  private boolean checkUrgentMessageDescriptionLength(){

    boolean lengthAllowed = true;
    if(this.isUrgent){
      String description = this.descriptionText.getText().toString();
      int maxParts = 1000000;
      SmsLengthCalculator calc = new SmsLengthCalculator();
      int currentLength = calc.getPartCount(description);
      int remain = calc.getCharactersLeft(maxParts, description);
      lengthText.setText(String.format(Locale.getDefault(),"%d",currentLength) + " " +
          getString(R.string.sms) + " - ("+
          String.format(Locale.getDefault(),"%d",remain)+ ") " + getString(R.string.characters_left));
      if(currentLength > maxParts){
        lengthAllowed = false;
      }
    }else{
      lengthText.setText("");
    }
    return lengthAllowed;
  }

  private void showCloseAlert(){
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setMessage(R.string.close_task_title)
            .setPositiveButton(getString(R.string.yes), (dialog, id) -> getActivity().finish())
            .setNegativeButton(getString(R.string.no), (dialog, id) -> {
            });
    builder.show();
  }

  /**
   * Updates the flag and swaps the backgrounds (green for normal, red for urgent, grey for the
   * other). It then rechecks the length so the SMS counter appears or clears at once.
   */
  private void setUrgency(boolean isUrgent){
    if(!isUrgent){
      urgentTaskButton.setBackgroundResource(R.drawable.gray_rounded_button);
      normalTaskButton.setBackgroundResource(R.drawable.green_rounded_button);
      this.isUrgent = false;
    }else{
      this.normalTaskButton.setBackgroundResource(R.drawable.gray_rounded_button);
      this.urgentTaskButton.setBackgroundResource(R.drawable.red_rounded_button);
      this.isUrgent = true;
    }
    checkUrgentMessageDescriptionLength();
  }

  /**
   * Asks for storage permission first on Android M and later. onRequestPermissionsResult calls
   * this method again when permission is granted, so the source menu opens right after the grant.
   */
  private void addAttachmentButtonPressed(){
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
            && ContextCompat.checkSelfPermission(getActivity(),
              Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      String[] PERMISSIONS_STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
      requestPermissions(PERMISSIONS_STORAGE, MY_PERMISSIONS_REQUEST);
    } else {
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      // The menu order is tied to the switch indices below: 0 camera, 1 video, 2 gallery, 3
      // documents, 4 audio. Reordering one without the other sends taps to the wrong source.
      builder.setItems(new CharSequence[]
                      {getString(R.string.camera), getString(R.string.capture_video),getString(R.string.gallery),getString(R.string.documents),getString(R.string.record_audio)},
              new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                  // The 'which' argument contains the index position
                  // of the selected item
                  switch (which) {
                    case 0:
                      dispatchTakePictureIntent();
                      break;
                    case 1:
                      dispatchTakeVideoIntent();
                      break;
                    case 2:
                      uploadPhotos();
                      break;
                    case 3:
                      uploadDocuments();
                      break;
                    case 4:
                      dispatchRecordAudioIntent();
                      break;
                  }
                }
              });
      builder.setTitle(R.string.upload_attachments);
      builder.show();
    }
  }

  /**
   * createTempFile adds a unique suffix after the timestamped prefix, so quick repeated captures
   * do not overwrite each other. The path is kept for onActivityResult.
   */
  private File createImageFile() throws IOException {
    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
    String imageFileName = "JPEG_" + timeStamp + "_";
    File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    File image = File.createTempFile(
            imageFileName,
            ".jpg",
            storageDir
    );

    mCurrentPhotoPath = image.getAbsolutePath();
    return image;
  }

  private void dispatchRecordAudioIntent(){
    Intent recordAudioIntent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
    // Each capture intent is launched only if some installed app can handle it; otherwise the tap
    // does nothing.
    if (recordAudioIntent.resolveActivity(getActivity().getPackageManager()) != null) {
      startActivityForResult(recordAudioIntent, REQUEST_RECORD_AUDIO);
    }
  }

  private void dispatchTakeVideoIntent(){
    Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    if (takeVideoIntent.resolveActivity(getActivity().getPackageManager()) != null) {
      startActivityForResult(takeVideoIntent, REQUEST_CAPTURE_VIDEO);
    }
  }

  private void dispatchTakePictureIntent() {
    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
      // Create the File where the photo should go
      File photoFile = null;
      // If the file cannot be created, photoFile stays null and the camera is never launched, with
      // no message to the user.
      try {
        photoFile = createImageFile();
      } catch (IOException ex) {
        // Error occurred while creating the File
      }
      // Continue only if the File was successfully created
      if (photoFile != null) {
        // The authority string must match a FileProvider declared for the app, or getUriForFile
        // throws.
        photoURI = FileProvider.getUriForFile(getActivity(),
                "zalrofen.b12.zalrofen.provider",
                photoFile);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
      }
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Cancelled or failed results are ignored. Each success is wrapped as a one-item list and sent
    // through setChosenPaths with the type that drives compression and container choice.
    if (resultCode == Activity.RESULT_OK) {
      if (requestCode == REQUEST_TAKE_PHOTO) {
        List<String> paths = new ArrayList<>();
        // Prefers the stored absolute path; clearing it afterwards stops a later result from
        // reusing an old photo.
        if (mCurrentPhotoPath != null) {
          paths.add(mCurrentPhotoPath);
          mCurrentPhotoPath = null;
        } else {
          File file = new File(photoURI.toString());
          paths.add(file.getAbsolutePath());
          photoURI = null;
        }
        setChosenPaths("photo", paths);
      }else if (requestCode == REQUEST_CAPTURE_VIDEO) {
        List<String> paths = new ArrayList<>();
        // Video and audio recorders return their result as a content URI in data, which is turned
        // into a file path before upload.
        Uri videoUri = data.getData();
        String path = ConvertUriToFilePath.getUriRealPath(getActivity(), videoUri);
        paths.add(path);
        setChosenPaths("video", paths);
      }else if (requestCode == REQUEST_RECORD_AUDIO) {
        List<String> paths = new ArrayList<>();
        Uri audioUri = data.getData();
        String path = ConvertUriToFilePath.getUriRealPath(getActivity(), audioUri);
        paths.add(path);
        setChosenPaths("audio", paths);
      }
    }
  }

  private void galleryAddPic() {
    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
    File f = new File(mCurrentPhotoPath);
    Uri contentUri = Uri.fromFile(f);
    mediaScanIntent.setData(contentUri);
    getActivity().sendBroadcast(mediaScanIntent);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
                                         String permissions[], int[] grantResults) {
    switch (requestCode) {
      // The braces scope this case; only a first result of "granted" retries the attachment flow,
      // and a denial does nothing.
      case MY_PERMISSIONS_REQUEST: {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          addAttachmentButtonPressed();
        }
      }
    }
  }

  /**
   * Gallery picking allows up to 10 items and includes videos. It is launched against the host
   * activity, so its result does not reach this fragment's onActivityResult; startUploadingProcess
   * re-types videos found in a "photo" batch.
   */
  private void uploadPhotos() {
    FilePickerBuilder.getInstance()
        .setMaxCount(10)
        .setActivityTheme(R.style.LibAppTheme)
        .withOrientation(Orientation.PORTRAIT_ONLY)
        .enableCameraSupport(false)
        .enableVideoPicker(true)
        .pickPhoto(getActivity());
  }

  /**
   * Documents allow up to 5 files, with an extra "Audio" filter for .mp3 and .aac files.
   */
  private void uploadDocuments() {
    String[] audioExtensions ={".mp3",".aac"};
    FilePickerBuilder.getInstance()
        .setMaxCount(5)
        .setActivityTheme(R.style.LibAppTheme2)
        .withOrientation(Orientation.PORTRAIT_ONLY)
        .addFileSupport("Audio",audioExtensions)
        .pickFile(getActivity());
  }

  private void nextButtonPressed(){
    // Moving on repeats the length check, so an urgent description that is too long is stopped
    // with a toast instead of being passed on.
    if(checkUrgentMessageDescriptionLength()){
      ((CreateTaskActivity)getActivity()).setTaskDetails(categoriesAdapter.getSelectedItem(),
          titleText.getText().toString(),
          descriptionText.getText().toString(),
          this.isUrgent,
          attachmentsAdapter.getAttachments());
    }else{
      Toast.makeText(getActivity(),
          R.string.long_message_alert,
          Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  public void onClick(int position, FileObject file) {
    // Photos open the image viewer with a one-URL list at index 0; every other type is serialized
    // to JSON for the attachments screen.
    if(file.getType().equals("photo")){
      ArrayList<String> urls = new ArrayList<>();
      urls.add(file.getFileUrl());
      Intent intent = new Intent(getActivity(), TaskImagesActivity.class);
      intent.putExtra("selected_image_index", 0);
      intent.putExtra("image_urls", urls);
      startActivity(intent);
    }else{
      Intent intent = new Intent(getActivity(), TaskAttachmentsActivity.class);
      intent.putExtra("file", new Gson().toJson(file, FileObject.class));
      startActivity(intent);
    }
  }

  @Override
  public void onClick(int position, ConfigurationItemObject category) {

  }

  /**
   * The adapter has already dropped the item, so the counter is refreshed from its current size.
   */
  @Override
  public void onItemRemoved(int position) {
    updateAttachmentText(attachmentsAdapter.getAttachments().size());
  }

  /**
   * Entry point for a batch of local paths of one type. Null or empty lists do nothing. Otherwise
   * the progress bar shows until the batch finishes. The activity is looked up again in both
   * callbacks, because the fragment may have been detached by the time the uploads end.
   */
  public void setChosenPaths(String type, List<String> paths) {
    if (paths != null && paths.size() > 0) {
      ((CreateTaskActivity)getActivity()).showProgressBar();
      BaseSchedulerProvider schedulerProvider = new SchedulerProvider();
      uploadDisposables.add(startUploadingProcess(type, paths, schedulerProvider)
          .subscribeOn(schedulerProvider.getIOScheduler())
          .observeOn(schedulerProvider.getMainThreadScheduler())
          .subscribeWith(new DisposableCompletableObserver() {
            @Override
            public void onComplete() {
              CreateTaskActivity createTaskActivity = (CreateTaskActivity)getActivity();
              if(createTaskActivity!=null) {
                createTaskActivity.hideProgressBar();
              }
            }

            @Override
            public void onError(Throwable e) {
              CreateTaskActivity createTaskActivity = (CreateTaskActivity)getActivity();
              if(createTaskActivity!=null) {
                createTaskActivity.hideProgressBar();
                createTaskActivity.showAlert(R.string.error_uploading_files);
              }
            }
          }));
    }
  }

  /**
   * Runs on the IO scheduler and blocks on a latch sized to the path count. Each path counts down
   * once, whether its compression fails, its upload fails or its upload succeeds. A failed file is
   * dropped without failing the batch. For example, with three paths where one conversion fails,
   * two thumbnails are added and the Completable still completes. The batch reports an error only
   * if waiting is interrupted.
   */
  private Completable startUploadingProcess(String type,List<String> paths, BaseSchedulerProvider schedulerProvider){
    return Completable.create(emitter -> {
      final CountDownLatch latch = new CountDownLatch(paths.size());
      for(String path : paths){
        String fileType = type;
        // The gallery picker has video picking enabled, so a "photo" batch may hold videos. Picked
        // "doc" files may be .mp3 or .aac. The per-path type is refined so getFile compresses or
        // converts each file correctly and uploadFile picks its container.
        if(type.equals("photo") && FileUtils.isVideo(path)){
          fileType = "video";
        }else if(type.equals("doc") && FileUtils.isAudio(path)){
          fileType = "audio";
        }
        String finalFileType = fileType;
        uploadDisposables.add(getFile(path, fileType).subscribeOn(schedulerProvider.getIOScheduler())
            .observeOn(schedulerProvider.getMainThreadScheduler())
            .subscribeWith(new DisposableSingleObserver<File>() {
              @Override
              public void onSuccess(File file) {
                long size = file.length();
                // The size is taken from the processed file, not the source, so it matches what
                // was uploaded.
                uploadDisposables.add(uploadFile(file, finalFileType).subscribeOn(schedulerProvider.getIOScheduler())
                    .observeOn(schedulerProvider.getMainThreadScheduler())
                    .subscribeWith(new DisposableSingleObserver<String>() {
                      @Override
                      public void onSuccess(String url) {
                        // Success callbacks run on the main thread, so adapter and RecyclerView
                        // updates are allowed here while the IO thread waits on the latch.
                        latch.countDown();
                        FileObject fileToAdd = new FileObject();
                        fileToAdd.setFileName(file.getName());
                        fileToAdd.setFileUrl(url);
                        fileToAdd.setFileSize(String.valueOf(size));
                        fileToAdd.setType(finalFileType);
                        attachmentsAdapter.addThumbnail(fileToAdd);
                        // Scrolls to the last item so the new attachment is visible.
                        attachmentsRecyclerView.smoothScrollToPosition(attachmentsAdapter.getItemCount() - 1);
                        updateAttachmentText(attachmentsAdapter.getAttachments().size());
                      }

                      @Override
                      public void onError(Throwable e) {
                        latch.countDown();
                      }
                    }));
              }

              @Override
              public void onError(Throwable e) {
                latch.countDown();
              }
            }));
      }
      try {
        latch.await();
      } catch (InterruptedException e) {
        Log.w("TAG", "Interrupted while waiting for auth intent");

        if (!emitter.isDisposed()) {
          emitter.onError(new Throwable());
        }
      }
      if(!emitter.isDisposed()) {
        emitter.onComplete();
      }
    });
  }

  /**
   * Turns a source path into the file to upload, depending on type. Documents pass through
   * unchanged. Videos are compressed into a "b12" folder beside the source. Audio is converted to
   * MP3 and reports through the converter's callback. Anything else is treated as an image and
   * compressed. Each emit checks isDisposed so a cancelled chain is not signalled.
   */
  private Single<File> getFile(String path, String type){
    return Single.create(emitter -> {
      File fileToReturn;
      File realFile = new File(path);
      if(type.equals("doc")){
        fileToReturn = realFile;
        if(!emitter.isDisposed()) {
          emitter.onSuccess(fileToReturn);
        }
      }else if(type.equals("video")){
        File b12 = new File(realFile.getParent()+ File.separator+"b12");
        // mkdirs creates any missing parents of the output folder before the compressor writes
        // into it.
        if(!b12.exists()){
          b12.mkdirs();
        }
        String compressedPath = SiliCompressor.with(getActivity()).compressVideo(path, b12.getAbsolutePath());
        if(!emitter.isDisposed()) {
          emitter.onSuccess(new File(compressedPath));
        }
      }else if(type.equals("audio")){
        IConvertCallback callback = new IConvertCallback() {
          @Override
          public void onSuccess(File convertedFile) {
            if(!emitter.isDisposed()) {
              emitter.onSuccess(convertedFile);
            }
          }
          @Override
          public void onFailure(Exception error) {
            if(!emitter.isDisposed()) {
              emitter.onError(error);
            }
          }
        };
        AndroidAudioConverter.with(getActivity())
            .setFile(realFile)
            .setFormat(AudioFormat.MP3)
            .setCallback(callback)
            .convert();
      }else {
        try {
          // Image compression needs a Context, so it is skipped when the fragment has no activity.
          if(getActivity()!=null) {
            fileToReturn = new Compressor(getActivity()).compressToFile(realFile);
            if(!emitter.isDisposed()) {
              emitter.onSuccess(fileToReturn);
            }
          }
        } catch (IOException e) {
          if(!emitter.isDisposed()) {
            emitter.onError(e);
          }
        }
      }
    });
  }

  /**
   * Picks a container from the configured list by type: index 0 for "doc", 1 for "photo", 2 for
   * "audio" and 3 for anything else such as "video". The list therefore needs at least four
   * entries. The SAS token is appended to the URI so the container can be written with no other
   * credentials.
   */
  public Single<String> uploadFile(File file, String type) {
    return Single.create(emitter -> {
            try {
              String containerUriString;
              if (type.equals("doc")) {
                containerUriString = config.getBlobContainers().get(0).getSasUri() + config.getBlobContainers().get(0).getSasToken();
              } else if (type.equals("photo")) {
                containerUriString = config.getBlobContainers().get(1).getSasUri() + config.getBlobContainers().get(1).getSasToken();
              } else if (type.equals("audio")) {
                containerUriString = config.getBlobContainers().get(2).getSasUri() + config.getBlobContainers().get(2).getSasToken();
              } else {
                containerUriString = config.getBlobContainers().get(3).getSasUri() + config.getBlobContainers().get(3).getSasToken();
              }
              CloudBlobContainer container = new CloudBlobContainer(new URI(containerUriString));
              // The blob name is epoch milliseconds, then a random number from 0 to 999, then the
              // file name. For example, 123456 and 42 with "clip.mp4" give "12345642clip.mp4", so
              // two uploads of the same file name do not collide.
              CloudBlockBlob blob = container.getBlockBlobReference(String.valueOf(new Date().getTime()) + String.valueOf(new Random().nextInt(1000)) + file.getName());
              // The content type is guessed from the extension so the stored blob is served with a
              // matching type.
              blob.getProperties().setContentType(URLConnection.guessContentTypeFromName(file.getName()));
              blob.uploadFromFile(file.getAbsolutePath());
              if(!emitter.isDisposed()) {
                // The emitted URL is the blob URI without the SAS token; it becomes the
                // FileObject's fileUrl.
                emitter.onSuccess(blob.getUri().toString());
              }
            } catch (URISyntaxException e) {
              e.printStackTrace();
              if(!emitter.isDisposed()) {
                emitter.onError(e);
              }
            } catch (StorageException e) {
              e.printStackTrace();
              if(!emitter.isDisposed()) {
                emitter.onError(e);
              }
            } catch (IOException e) {
              e.printStackTrace();
              if(!emitter.isDisposed()) {
                emitter.onError(e);
              }
            }
      });
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Cancels the batch and every nested compression or upload. Because a disposed
    // CompositeDisposable also disposes anything added later, late callbacks cannot start new
    // work.
    uploadDisposables.dispose();
  }

  private void updateAttachmentText(int size){
    numOfAttachmentsText.setText(size + " " + getString(R.string.attachments));
  }
}
