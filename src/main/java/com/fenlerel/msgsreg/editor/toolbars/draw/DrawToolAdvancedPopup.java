/*
 * Popup panel that edits the settings of one brush preset. setDefaults loads the stored settings
 * for a preset through BrushManager into a working SerializableBrushSettings object. Each seekbar
 * and checkbox writes straight into that object and redraws the preview. OK stores the working
 * settings and tells the listener. Reset rebuilds them from the preset, stores them and notifies,
 * but leaves the popup open. Cancel reloads through setDefaults and closes. setDefaults must run
 * before updateInterface or any button, since defaults starts null and those paths dereference it.
 */
package com.fenlerel.msgsreg.editor.toolbars.draw;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.fenlerel.msgsreg.R;
import com.fenlerel.msgsreg.common.serialize.SerializableBrushSettings;
import com.fenlerel.msgsreg.common.ui.options.OptionDropView;
import com.fenlerel.msgsreg.common.ui.utils.LabelAndSeekbar;
import com.fenlerel.msgsreg.editor.layout.BrushPreview;
import com.fenlerel.msgsreg.editor.settings.BrushManager;
import com.fenlerel.msgsreg.editor.settings.BrushSettingsDefaults;

public class DrawToolAdvancedPopup extends FrameLayout {
	
	private SerializableBrushSettings brushSettings;
	private OptionDropView optionDropView;
	private Listener listener;
	private BrushPreview brushPreview;
	private BrushSettingsDefaults defaults;

	public DrawToolAdvancedPopup(Context context, OptionDropView optionDropView, Listener listener) {
		super(context);
		

		this.listener = listener;
		this.optionDropView = optionDropView;
		
		// Placeholder so the null guards in the control listeners pass before any preset has been
		// set; setDefaults replaces it.
		this.brushSettings = new SerializableBrushSettings();
		
		LayoutInflater.from(getContext()).inflate(R.layout.toolbar_draw_advanced, this);
        
		brushPreview = (BrushPreview) findViewById(R.id.brush_preview);
		
		// Angle spans a full turn, 0 to Math.PI * 2.
		findSeekbar(R.id.brush_angle).setAdapter(new BrushSettingAdapter(0, (float) Math.PI * 2) {
			@Override
			protected float getSettingValue() {
				return getBrushSettings().getAngle();
			}
			
			@Override
			protected void setSettingValue(float value) {
				getBrushSettings().setAngle(value);
			}
		});
		
		findSeekbar(R.id.brush_scatter).setAdapter(new BrushSettingAdapter(0, 6.290f) {
			@Override
			protected float getSettingValue() {
				return getBrushSettings().getScatter();
			}
			
			@Override
			protected void setSettingValue(float value) {
				getBrushSettings().setScatter(value);
			}
		});
		
		// Spacing cannot go below 0.1, so the slider never reaches zero.
		findSeekbar(R.id.brush_spacing).setAdapter(new BrushSettingAdapter(0.1f, 1f) {
			@Override
			protected float getSettingValue() {
				return getBrushSettings().getSpacing();
			}
			
			@Override
			protected void setSettingValue(float value) {
				getBrushSettings().setSpacing(value);
			}
		});
		
		findSeekbar(R.id.brush_opacity_jitter).setAdapter(new BrushSettingAdapter(0, 1) {
			@Override
			protected float getSettingValue() {
				return getBrushSettings().getOpacityJitter();
			}
			
			@Override
			protected void setSettingValue(float value) {
				getBrushSettings().setOpacityJitter(value);
			}
		});
		
		findSeekbar(R.id.brush_size_jitter).setAdapter(new BrushSettingAdapter(0, 4) {
			@Override
			protected float getSettingValue() {
				return getBrushSettings().getSizeJitter();
			}
			
			@Override
			protected void setSettingValue(float value) {
				getBrushSettings().setSizeJitter(value);
			}
		});
		
		// Angle jitter is limited to a quarter turn, 0 to Math.PI / 2.
		findSeekbar(R.id.brush_angle_jitter).setAdapter(new BrushSettingAdapter(0, (float) Math.PI / 2) {
			@Override
			protected float getSettingValue() {
				return getBrushSettings().getAngleJitter();
			}
			
			@Override
			protected void setSettingValue(float value) {
				getBrushSettings().setAngleJitter(value);
			}
		});
		
		// Checkboxes only push their state into the settings on click; the reverse direction,
		// settings to checkbox, happens in updateInterface.
		findViewById(R.id.brush_dynamic).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getBrushSettings() != null) {
					getBrushSettings().setDynamics(((CheckBox) v).isChecked());
					getBrushPreview().invalidate();
				}
			}
		});
		
		findViewById(R.id.brush_orientated).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getBrushSettings() != null) {
					getBrushSettings().setAutoOrient(((CheckBox) v).isChecked());
					getBrushPreview().invalidate();
				}
			}
		});
		
		findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBtnOk();
			}
		});

		findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBtnCancel();
			}
		});

		findViewById(R.id.btn_reset).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBtnReset();
			}
		});
		
	}

	/**
	 * Replaces the working settings with what BrushManager loads for the same preset, so edits
	 * made since the last store are not kept by this popup.
	 */
	private void onBtnCancel() {
		setDefaults(defaults);
		optionDropView.hidePopupWindow();
	}
	
	/**
	 * brushSettings becomes a new object here, so the preview must be given it through setBrush;
	 * invalidate alone would keep drawing the old object.
	 */
	private void onBtnReset() {
		brushSettings = defaults.build();
		BrushManager.storeSettingsForDefault(getContext(), defaults, brushSettings);
		listener.onBrushSettingsChanged(brushSettings);
		updateInterface();
		brushPreview.setBrush(brushSettings);
		brushPreview.invalidate();
	}

	/**
	 * Stores first, then notifies, so the listener sees settings that are already persisted for
	 * this preset.
	 */
	private void onBtnOk() {
		BrushManager.storeSettingsForDefault(getContext(), defaults, brushSettings);
		listener.onBrushSettingsChanged(brushSettings);
		optionDropView.hidePopupWindow();
	}

	/**
	 * Pulls every control's displayed value from the working settings, then hides the controls the
	 * preset marks as not relevant. Unlike the listeners, the checkbox lines call
	 * getBrushSettings() without a null check.
	 */
	public void updateInterface() {
		findSeekbar(R.id.brush_angle).update();
		findSeekbar(R.id.brush_scatter).update();
		findSeekbar(R.id.brush_spacing).update();
		findSeekbar(R.id.brush_angle_jitter).update();
		findSeekbar(R.id.brush_opacity_jitter).update();
		findSeekbar(R.id.brush_size_jitter).update();
		
		((CheckBox)findViewById(R.id.brush_orientated)).setChecked(getBrushSettings().getAutoOrient());
		((CheckBox)findViewById(R.id.brush_dynamic)).setChecked(getBrushSettings().getDynamics());
		
		setVisible(R.id.brush_angle, BrushSettingsDefaults.Setting.angle);
		setVisible(R.id.brush_scatter, BrushSettingsDefaults.Setting.scatter);
		setVisible(R.id.brush_spacing, BrushSettingsDefaults.Setting.spacing);
		setVisible(R.id.brush_angle_jitter, BrushSettingsDefaults.Setting.angleJitter);
		setVisible(R.id.brush_opacity_jitter, BrushSettingsDefaults.Setting.opacityJitter);
		setVisible(R.id.brush_size_jitter, BrushSettingsDefaults.Setting.sizeJitter);
		setVisible(R.id.brush_orientated, BrushSettingsDefaults.Setting.autoangle);
		setVisible(R.id.brush_dynamic, BrushSettingsDefaults.Setting.dynamic);
	}
	
	private void setVisible(int optionID, BrushSettingsDefaults.Setting setting) {
		// GONE rather than INVISIBLE, so hidden options take no space in the layout.
		findViewById(optionID).setVisibility(defaults.isRelevant(setting) ? View.VISIBLE : View.GONE);
	}

	private SerializableBrushSettings getBrushSettings() {
		return brushSettings;
	}

	public BrushPreview getBrushPreview() {
		return brushPreview;
	}
	
	/**
	 * Settings must be assigned before updateInterface, because the seekbar update() calls read
	 * them back through each adapter's getValue.
	 */
	public void setDefaults(BrushSettingsDefaults defaults) {
		this.defaults = defaults;
		this.brushSettings = BrushManager.loadSettingsForDefault(getContext(), defaults);
		brushPreview.setBrush(brushSettings);
		updateInterface();
	}
	
	private LabelAndSeekbar findSeekbar(int id) {
		return (LabelAndSeekbar) findViewById(id);
	}

	public interface Listener {

		void onBrushSettingsChanged(SerializableBrushSettings serializableBrushSettings);
		
	}
	
	/**
	 * Binds one seekbar to one float field of the working settings within the given min and max.
	 * Reads return 0 while no settings object exists, and writes are dropped in that case. Each
	 * accepted change also redraws the preview.
	 */
	private abstract class BrushSettingAdapter extends LabelAndSeekbar.Adapter {

		protected BrushSettingAdapter(float min, float max) {
			super(min, max);
		}
		
		@Override
		protected final float getValue() {
			return getBrushSettings() == null ? 0 : getSettingValue();
		}
		
		protected abstract float getSettingValue();

		@Override
		protected final void onValueChanged(float value) {
			if (getBrushSettings() != null) {
				setSettingValue(value);
				getBrushPreview().invalidate();
			}
		}
		
		protected abstract void setSettingValue(float v);
	}
}
