/*
 * Builds the Swing options tab for the featured-playlists node and moves values between its
 * components and a settings instance. Locale, limit and offset each take a grid row made of a
 * clickable label, an enable checkbox and an input. Clicking the label toggles the checkbox, and
 * both paths call updateComponents, so an input is enabled only while its box is ticked. On load,
 * settings are read first, pushed into the components, and then enabled state is synced. On save,
 * component values are copied into the settings, validated, and only then written.
 */
package com.bratavan.nodes.spotify.v1.operation.getfeaturedplaylists;

import com.bratavan.nodes.spotify.v1.LabelButton;
import com.bratavan.nodes.spotify.v1.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class GetFeaturedPlaylistsNodeDialog extends NodeDialogPane {

	/**
	 * Acts only as a go-between for load and save. Each load and each save overwrites every field,
	 * so nothing carries over between dialog openings.
	 */
	private final GetFeaturedPlaylistsNodeSettings nodeSettings = new GetFeaturedPlaylistsNodeSettings();
	
	private JTextField locale;
	private JCheckBox localeEnabled;
	private JSpinner limit;
	private JCheckBox limitEnabled;
	private JSpinner offset;
	private JCheckBox offsetEnabled;
	private JComboBox<ResponseMapper> resultFormat;
	
	GetFeaturedPlaylistsNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {
		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// One constraints object is reused for every cell. Each row therefore resets gridx,
		// weightx, fill and anchor, because values left from the previous cell would otherwise
		// apply to the next one.
		final GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);

		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton localeLabel = new LabelButton("Locale:");
		panel.add(localeLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		localeEnabled = new JCheckBox();
		localeEnabled.addActionListener(e -> updateComponents());
		// Calling setSelected in code does not fire the checkbox's action listener. That is why
		// updateComponents is called again here after toggling.
		localeLabel.addActionListener((e) -> {
			localeEnabled.setSelected(!localeEnabled.isSelected());
			updateComponents();
		});
		panel.add(localeEnabled, c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		locale = new JTextField(30);
		panel.add(locale, c);
		c.gridy++;

		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton limitLabel = new LabelButton("Limit:");
		panel.add(limitLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		limitEnabled = new JCheckBox();
		limitEnabled.addActionListener(e -> updateComponents());
		limitLabel.addActionListener((e) -> {
			limitEnabled.setSelected(!limitEnabled.isSelected());
			updateComponents();
		});
		panel.add(limitEnabled, c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// Limit runs from 1 to 50, starts at 20 and steps by 1, using the bounds from the settings
		// class. SpinnerNumberModel throws IllegalArgumentException if the initial value lies
		// outside the bounds.
		limit = new JSpinner(new SpinnerNumberModel(GetFeaturedPlaylistsNodeSettings.LIMIT_DEFAULT_VALUE,
				GetFeaturedPlaylistsNodeSettings.LIMIT_MINIMUM_VALUE,
				GetFeaturedPlaylistsNodeSettings.LIMIT_MAXIMUM_VALUE, Integer.valueOf(1)));
		panel.add(limit, c);
		c.gridy++;

		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton offsetLabel = new LabelButton("Offset:");
		panel.add(offsetLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		offsetEnabled = new JCheckBox();
		offsetEnabled.addActionListener(e -> updateComponents());
		offsetLabel.addActionListener((e) -> {
			offsetEnabled.setSelected(!offsetEnabled.isSelected());
			updateComponents();
		});
		panel.add(offsetEnabled, c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// null minimum and maximum leave the offset unbounded
		offset = new JSpinner(new SpinnerNumberModel(GetFeaturedPlaylistsNodeSettings.OFFSET_DEFAULT_VALUE,
				GetFeaturedPlaylistsNodeSettings.OFFSET_MINIMUM_VALUE,
				GetFeaturedPlaylistsNodeSettings.OFFSET_MAXIMUM_VALUE, Integer.valueOf(1)));
		panel.add(offset, c);
		c.gridy++;

		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		panel.add(new LabelButton("Result Format:"), c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		// The empty label fills the checkbox column, so the combo box lines up with the other
		// inputs. Result format has no enable toggle.
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The combo box holds the mapper objects themselves and draws them with the mapper
		// renderer. The settings keep only the identifier of the selected mapper.
		resultFormat = new JComboBox<>(GetFeaturedPlaylistsNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);
		c.gridy++;
		
		return panel;
	}

	/**
	 * Only enables or disables inputs. A disabled value is still saved, but the model leaves it
	 * out of the request while its flag is off.
	 */
	private void updateComponents() {
		locale.setEnabled(localeEnabled.isSelected());
		limit.setEnabled(limitEnabled.isSelected());
		offset.setEnabled(offsetEnabled.isSelected());
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings)
			throws InvalidSettingsException {
		// store settings from components
		nodeSettings.locale(locale.getText());
		nodeSettings.localeEnabled(localeEnabled.isSelected());
		// The spinner models were built from Integer values and an Integer step, so getValue
		// returns an Integer and the cast holds.
		nodeSettings.limit((Integer) limit.getValue());
		nodeSettings.limitEnabled(limitEnabled.isSelected());
		nodeSettings.offset((Integer) offset.getValue());
		nodeSettings.offsetEnabled(offsetEnabled.isSelected());
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		// Validation runs before writing, so an empty format aborts the save with
		// InvalidSettingsException before anything is added to settings.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings,
			final PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		// set component options
		locale.setText(nodeSettings.locale());
		localeEnabled.setSelected(nodeSettings.localeEnabled());
		limit.setValue(nodeSettings.limit());
		limitEnabled.setSelected(nodeSettings.limitEnabled());
		offset.setValue(nodeSettings.offset());
		offsetEnabled.setSelected(nodeSettings.offsetEnabled());
		// getResponseMapper returns one of the same MAPPERS instances the combo box holds, so the
		// selection matches. An unknown stored format throws NoSuchElementException here, after
		// the other components were already set.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		// notify components
		updateComponents();
	}

}
