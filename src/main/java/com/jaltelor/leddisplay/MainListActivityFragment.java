/*
 * Lists the saved LED designs as live previews and lets the user import a new design from a pasted
 * code. onViewCreated wires the help and import buttons, then loadShows fills listLayout from
 * SavedListRepository and loadAds may request a banner. Each row is a LedViewOption whose callback
 * handles edit, play, share, delete and pick, mostly by passing the design as Gson JSON: edit
 * posts it on the EventBus, play hands it to RunActivity under "OBJ", and pick stores it under
 * "LED_SHOW_ON". A non-zero "TYPE" intent extra puts the screen into pick mode.
 */
package com.jaltelor.leddisplay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jaltelor.leddisplay.bottomsheet.ShareSheet;
import com.jaltelor.leddisplay.entities.EventSelectedDesign;
import com.jaltelor.leddisplay.entities.GsonHelper;
import com.jaltelor.leddisplay.entities.InputDataConfig;
import com.jaltelor.leddisplay.util.AdManager;
import com.jaltelor.leddisplay.util.AppUtils;
import com.jaltelor.leddisplay.util.SavedListRepository;
import com.jaltelor.leddisplay.view.LedViewOption;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MainListActivityFragment extends Fragment {

	private EditText codeInput;
	private LinearLayout listLayout;
	private View optionLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_main_list, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		codeInput = view.findViewById(R.id.etCode);
		view.findViewById(R.id.ivHelp).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new MaterialDialog.Builder(getContext()).content(R.string.contant_help_code).positiveText(R.string.agree).show();
			}
		});
		view.findViewById(R.id.tvDone).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blank input gets its own message. Otherwise the text is turned from base64 back
				// into JSON and parsed, and any exception along the way shows the generic import
				// error.
				if (codeInput.getText().toString().length() > 0) {
					try {
						String decompressCode = AppUtils.decompressFromBase64(codeInput.getText().toString());
						InputDataConfig config = GsonHelper.getInstance().fromJson(decompressCode, InputDataConfig.class);
						// A code that parses but holds no items is rejected with the same message
						// as a parse failure.
						if (config != null && config.getInputDataList() != null && config.getInputDataList().size() > 0) {
							config.setDownload(true);
							SavedListRepository.getInstance().save(config);
							// loadShows appends one row per saved design, so the old rows must be
							// cleared first or every existing design would appear twice.
							listLayout.removeAllViews(); // update
							loadShows();

						} else {
							Toast.makeText(getContext(), R.string.error_when_import_code, Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(getContext(), R.string.error_when_import_code, Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getContext(), R.string.error_when_import_code_not_null, Toast.LENGTH_SHORT).show();
				}
			}
		});

		// listLayout is assigned after the import listener is registered, but that listener only
		// runs on a later click, so it always sees the view.
		listLayout = view.findViewById(R.id.llList);
		optionLayout = view.findViewById(R.id.llOption);
		loadShows();
		loadAds(view);
	}

	private AdView adView;
	private void loadAds(View view) {
		try {
			// A banner is requested only when "ISREMOVEAD" is false and AdManager.isAdsEnded()
			// returns false. Any exception is only logged.
			boolean isRemoveAds = PrefsManager.getInstance().getBoolean("ISREMOVEAD", false);
			if (!isRemoveAds && !AdManager.isAdsEnded()) {
				adView = view.findViewById(R.id.adView);
				AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID_1").addTestDevice("YOUR_TEST_DEVICE_ID_2").build();
				adView.loadAd(adRequest);
				// The view is made visible only in onAdLoaded, so a failed load leaves the
				// layout's own visibility in place.
				adView.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						super.onAdLoaded();
						adView.setVisibility(View.VISIBLE);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadShows() {
		// showType is reset before it is read, so if reading the intent throws, the list still
		// builds in normal mode.
		showType = 0;
		try {
			showType = getActivity().getIntent().getIntExtra("TYPE", 0);
			if (showType != 0) {
				getActivity().setTitle(R.string.title_pick_show_on);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The rows are built in a Runnable posted to listLayout, so they are created on a later
		// turn of the main thread and not inside onViewCreated.
		listLayout.post(new Runnable() {
			@Override
			public void run() {
				inputDataConfigs = SavedListRepository.getInstance().loadList();
				if (inputDataConfigs != null && inputDataConfigs.size() > 0) {
					for (final InputDataConfig dataConfig : inputDataConfigs) {
						final LedViewOption ledOption = new LedViewOption(getContext(), 0, showType != 0);
						ledOption.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						ledOption.setInputDataConfig(dataConfig);
						// callResize, called after addView, leads to finishResize. Only then are
						// the design's items, colours, text, background and border applied, and
						// the preview is started last.
						ledOption.setCallback(new LedViewOption.ICallback() {
							@Override
							public void finishResize() {
								// reload view
								ledOption.setListData(dataConfig.getInputDataList());
								ledOption.reloadView();
								ledOption.setBackgroundColor(dataConfig.getBackgroundColor());
								ledOption.updateTextColorDefault(dataConfig.getTextColor());
								ledOption.updateTextSizeDefault();
								ledOption.updateTextStyle();
								ledOption.updateBackground();
								ledOption.reloadBorderStyle();
								ledOption.start(getActivity());
							}

							@Override
							public void onEdit(LedViewOption option) {
								// Editing hands the serialized design to whichever EventBus
								// subscriber listens for EventSelectedDesign, then closes the host
								// activity.
								EventBus.getDefault().post(new EventSelectedDesign(GsonHelper.getInstance().toJson(option.getInputDataConfig())));
								getActivity().finish();
							}

							@Override
							public void onPlay(LedViewOption option) {
								Intent intent = new Intent(getActivity(), RunActivity.class);
								intent.putExtra("OBJ", GsonHelper.getInstance().toJson(option.getInputDataConfig()));
								startActivity(intent);
							}

							@Override
							public void onShare(LedViewOption option) {
								ShareSheet shareSheet = new ShareSheet();
								shareSheet.setEncodedText(GsonHelper.getInstance().toJson(option.getInputDataConfig()));
								shareSheet.show(getChildFragmentManager(), shareSheet.getTag());
							}

							@Override
							public void onDelete(LedViewOption option) {
								// Once confirmed, the design is removed from the repository and
								// only its own row is taken out, without rebuilding the rest of
								// the list.
								final LedViewOption optionDelete = option;
								new MaterialDialog.Builder(getContext()).content(R.string.confirm_delete)
										.positiveText(R.string.agree)
										.negativeText(R.string.cancel)
										.onPositive(new MaterialDialog.SingleButtonCallback() {
											@Override
											public void onClick(MaterialDialog dialog, DialogAction which) {
												SavedListRepository.getInstance().remove(optionDelete.getInputDataConfig());
												listLayout.removeView(optionDelete);
											}
										})
										.show();
							}

							@Override
							public void onPick(LedViewOption option) {
								try {
									// The picked design is kept in preferences and the caller gets
									// RESULT_OK. If this throws, the error is only logged and the
									// activity stays open.
									PrefsManager.getInstance().putString("LED_SHOW_ON", GsonHelper.getInstance().toJson(option.getInputDataConfig()));
									getActivity().setResult(Activity.RESULT_OK);
									getActivity().finish();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
						listLayout.addView(ledOption);
						ledOption.callResize();
						ledOption.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
							}
						});
						ledOption.updateFrameConfig();
					}
				}

			}
		});
	}

	/**
	 * Holds the list loaded by the most recent loadShows run. Each reload replaces it.
	 */
	private List<InputDataConfig> inputDataConfigs;
	/**
	 * 0 means normal list mode. Any other value, taken from the "TYPE" extra, shows the rows in
	 * pick mode.
	 */
	private int showType;

}
