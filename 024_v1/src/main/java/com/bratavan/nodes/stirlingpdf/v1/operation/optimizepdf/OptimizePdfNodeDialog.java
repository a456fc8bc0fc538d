/*
 * Builds the single "Options" tab of a node dialog that edits the settings of a PDF optimize
 * operation and copies them between Swing widgets and an OptimizePdfNodeSettings object. Each
 * optional parameter takes one grid row: a clickable label, an "enabled" checkbox and the value
 * widget. updateComponents greys out every value widget whose checkbox is clear. loadSettingsFrom
 * fills the widgets and then calls updateComponents so the enabled states match the stored flags;
 * saveSettingsTo reads the widgets back, validates and writes. A disabled widget keeps its value,
 * so that value is still saved alongside its cleared flag.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.optimizepdf;

import com.bratavan.nodes.stirlingpdf.v1.FilePicker;
import com.bratavan.nodes.stirlingpdf.v1.LabelButton;
import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;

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

class OptimizePdfNodeDialog extends NodeDialogPane {

	/**
	 * Staging object between the widgets and the framework's settings: both load and save pass
	 * through it, so it holds whatever was last loaded or saved.
	 */
	private final OptimizePdfNodeSettings nodeSettings = new OptimizePdfNodeSettings();

	private FilePicker fileInput;
	private JSpinner optimizeLevel;
	/**
	 * Each "...Enabled" checkbox is the flag that decides whether the matching value is sent at
	 * all; the paired value widget holds only the value itself.
	 */
	private JCheckBox optimizeLevelEnabled;
	private JTextField expectedOutputSize;
	private JCheckBox expectedOutputSizeEnabled;
	private JCheckBox linearize;
	private JCheckBox linearizeEnabled;
	private JCheckBox normalize;
	private JCheckBox normalizeEnabled;
	private JCheckBox grayscale;
	private JCheckBox grayscaleEnabled;
	private JComboBox<ResponseMapper> resultFormat;

	/**
	 * The whole panel, and so every widget field, is built here, so the fields are non-null before
	 * any load or save callback runs.
	 */
	OptimizePdfNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {
		final var panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		{
			// One constraints object is reused for every cell, so each row resets gridx, weightx,
			// fill and anchor at its start; otherwise the previous row's last cell (weightx 1,
			// HORIZONTAL) would leak into the next row's label.
			final var c = new GridBagConstraints();
			c.insets = new Insets(2, 2, 2, 2);

			// file input
			c.gridy = 0;
			c.gridx = 0;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			final var fileInputLabel = new LabelButton("File Input:");
			panel.add(fileInputLabel, c);
			c.gridx++;

			c.anchor = GridBagConstraints.WEST;
			// The file input has no enable checkbox, so an empty label fills column 1 and keeps
			// the file picker in column 2, in line with the value widgets of the other rows.
			panel.add(new JLabel(""), c); // placeholder for checkboxes

			c.gridx++;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			this.fileInput = new FilePicker();
			panel.add(fileInput, c);

			// optimize level
			c.gridy++;
			c.gridx = 0;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			final var optimizeLevelLabel = new LabelButton("Optimize Level:");
			panel.add(optimizeLevelLabel, c);
			c.gridx++;

			c.anchor = GridBagConstraints.WEST;
			optimizeLevelEnabled = new JCheckBox();
			optimizeLevelEnabled.addActionListener(e -> updateComponents());
			// Clicking the label toggles the checkbox. setSelected does not fire the checkbox's
			// own action listener, so updateComponents must be called here explicitly or the value
			// widget's enabled state would not follow.
			optimizeLevelLabel.addActionListener(e -> {
				optimizeLevelEnabled.setSelected(!optimizeLevelEnabled.isSelected());
				updateComponents();
			});
			panel.add(optimizeLevelEnabled, c);
			c.gridx++;

			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			// Step 1 between the settings' minimum and maximum; the spinner model rejects values
			// outside that range, so only in-range levels reach saveSettingsTo.
			optimizeLevel = new JSpinner(new SpinnerNumberModel(
					OptimizePdfNodeSettings.OPTIMIZE_LEVEL_DEFAULT_VALUE,
					OptimizePdfNodeSettings.OPTIMIZE_LEVEL_MINIMUM_VALUE, OptimizePdfNodeSettings.OPTIMIZE_LEVEL_MAXIMUM_VALUE, Integer.valueOf(1)));
			panel.add(optimizeLevel, c);

			// expected output size
			c.gridy++;
			c.gridx = 0;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			final var expectedOutputSizeLabel = new LabelButton("Expected Output Size:");
			panel.add(expectedOutputSizeLabel, c);
			c.gridx++;

			c.anchor = GridBagConstraints.WEST;
			expectedOutputSizeEnabled = new JCheckBox();
			expectedOutputSizeEnabled.addActionListener(e -> updateComponents());
			expectedOutputSizeLabel.addActionListener(e -> {
				expectedOutputSizeEnabled.setSelected(!expectedOutputSizeEnabled.isSelected());
				updateComponents();
			});
			panel.add(expectedOutputSizeEnabled, c);
			c.gridx++;

			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			// Free text with a width hint of 30 columns; nothing here parses it, and it is saved
			// exactly as typed.
			expectedOutputSize = new JTextField(30);
			panel.add(expectedOutputSize, c);

			// linearize
			c.gridy++;
			c.gridx = 0;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			final var linearizeLabel = new LabelButton("Linearize:");
			panel.add(linearizeLabel, c);
			c.gridx++;

			c.anchor = GridBagConstraints.WEST;
			linearizeEnabled = new JCheckBox();
			linearizeEnabled.addActionListener(e -> updateComponents());
			linearizeLabel.addActionListener(e -> {
				linearizeEnabled.setSelected(!linearizeEnabled.isSelected());
				updateComponents();
			});
			panel.add(linearizeEnabled, c);
			c.gridx++;

			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			// The box's selection is the boolean value itself; its "true" caption only shows what
			// a ticked box means. Whether the value is used at all is decided by linearizeEnabled.
			// The normalize and grayscale rows follow the same scheme.
			linearize = new JCheckBox("true");
			panel.add(linearize, c);

			// normalize
			c.gridy++;
			c.gridx = 0;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			final var normalizeLabel = new LabelButton("Normalize:");
			panel.add(normalizeLabel, c);
			c.gridx++;

			c.anchor = GridBagConstraints.WEST;
			normalizeEnabled = new JCheckBox();
			normalizeEnabled.addActionListener(e -> updateComponents());
			normalizeLabel.addActionListener(e -> {
				normalizeEnabled.setSelected(!normalizeEnabled.isSelected());
				updateComponents();
			});
			panel.add(normalizeEnabled, c);
			c.gridx++;

			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			normalize = new JCheckBox("true");
			panel.add(normalize, c);

			// grayscale
			c.gridy++;
			c.gridx = 0;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			final var grayscaleLabel = new LabelButton("Grayscale:");
			panel.add(grayscaleLabel, c);
			c.gridx++;

			c.anchor = GridBagConstraints.WEST;
			grayscaleEnabled = new JCheckBox();
			grayscaleEnabled.addActionListener(e -> updateComponents());
			grayscaleLabel.addActionListener(e -> {
				grayscaleEnabled.setSelected(!grayscaleEnabled.isSelected());
				updateComponents();
			});
			panel.add(grayscaleEnabled, c);
			c.gridx++;

			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			grayscale = new JCheckBox("true");
			panel.add(grayscale, c);

			// result format
			c.gridy++;
			c.gridx = 0;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			panel.add(new LabelButton("Result Format:"), c);
			c.gridx++;

			c.anchor = GridBagConstraints.WEST;
			// Like the file row, the result format has no enable checkbox and always applies, so a
			// blank label holds column 1.
			panel.add(new JLabel(""), c);

			c.gridx++;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			// The choices come from the settings' MAPPERS array; the ResponseMapper renderer
			// decides how each entry is shown.
			resultFormat = new JComboBox<ResponseMapper>(OptimizePdfNodeSettings.MAPPERS);
			resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
			panel.add(resultFormat, c);

			c.gridy++;
		}

		return panel;
	}

	/**
	 * Changes only enabled states, never values. It must run after any programmatic change to a
	 * checkbox, because setSelected does not trigger the listeners that would otherwise call it.
	 */
	private void updateComponents() {
		optimizeLevel.setEnabled(optimizeLevelEnabled.isSelected());
		expectedOutputSize.setEnabled(expectedOutputSizeEnabled.isSelected());
		linearize.setEnabled(linearizeEnabled.isSelected());
		normalize.setEnabled(normalizeEnabled.isSelected());
		grayscale.setEnabled(grayscaleEnabled.isSelected());
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.fileInput(fileInput.getFile());
		nodeSettings.optimizeLevel((int) optimizeLevel.getValue());
		nodeSettings.optimizeLevelEnabled(optimizeLevelEnabled.isSelected());
		nodeSettings.expectedOutputSize(expectedOutputSize.getText());
		nodeSettings.expectedOutputSizeEnabled(expectedOutputSizeEnabled.isSelected());
		nodeSettings.linearize(linearize.isSelected());
		nodeSettings.linearizeEnabled(linearizeEnabled.isSelected());
		nodeSettings.normalize(normalize.isSelected());
		nodeSettings.normalizeEnabled(normalizeEnabled.isSelected());
		nodeSettings.grayscale(grayscale.isSelected());
		nodeSettings.grayscaleEnabled(grayscaleEnabled.isSelected());
		// Only the mapper's identifier string is stored; loadSettingsFrom turns it back into a
		// mapper through getResponseMapper.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		// Validation runs before writing, so an InvalidSettingsException propagates and nothing is
		// written to the settings.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
			throws NotConfigurableException {
		// Settings are read into the staging object first, and each widget is then set from it.
		nodeSettings.loadSettingsFrom(settings);
		fileInput.setFile(nodeSettings.fileInput());
		optimizeLevel.setValue(nodeSettings.optimizeLevel());
		optimizeLevelEnabled.setSelected(nodeSettings.optimizeLevelEnabled());
		expectedOutputSize.setText(nodeSettings.expectedOutputSize());
		expectedOutputSizeEnabled.setSelected(nodeSettings.expectedOutputSizeEnabled());
		linearize.setSelected(nodeSettings.linearize());
		linearizeEnabled.setSelected(nodeSettings.linearizeEnabled());
		normalize.setSelected(nodeSettings.normalize());
		normalizeEnabled.setSelected(nodeSettings.normalizeEnabled());
		grayscale.setSelected(nodeSettings.grayscale());
		grayscaleEnabled.setSelected(nodeSettings.grayscaleEnabled());
		// On a non-editable combo box, setSelectedItem ignores an item that is not in the list, so
		// the mapper returned must match one of the MAPPERS entries.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		// Runs last, after every checkbox has been set, because the setSelected calls above do not
		// fire the listeners that keep the value widgets' enabled states in step.
		updateComponents();
	}
}
