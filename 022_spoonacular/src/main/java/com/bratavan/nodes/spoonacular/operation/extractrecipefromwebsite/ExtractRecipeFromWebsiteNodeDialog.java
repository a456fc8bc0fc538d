/*
 * Builds the single "Options" tab for the recipe-extraction node and copies values between its
 * Swing widgets and an ExtractRecipeFromWebsiteNodeSettings buffer. The Url field and the Result
 * Format combo are always active. Each of the four boolean request parameters gets its own row,
 * with an enable checkbox and a value checkbox, and updateComponents greys out a value box
 * whenever its enable box is clear. Loading fills the buffer from the node settings, copies it
 * into the widgets and refreshes the enabled states; saving copies the widgets back, validates
 * them and writes them out.
 */
package com.bratavan.nodes.spoonacular.operation.extractrecipefromwebsite;

import com.bratavan.nodes.spoonacular.LabelButton;
import com.bratavan.nodes.spoonacular.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class ExtractRecipeFromWebsiteNodeDialog extends NodeDialogPane {

	/**
	 * Scratch settings object used by both load and save; it mirrors the widgets and is a separate
	 * instance from the one the node model holds.
	 */
	private final ExtractRecipeFromWebsiteNodeSettings nodeSettings = new ExtractRecipeFromWebsiteNodeSettings();
	private JTextField url;
	private JCheckBox forceExtraction;
	/**
	 * Each *Enabled box decides whether its parameter is added to the request at all; the matching
	 * value box, labelled "true", holds the value that is sent when it is.
	 */
	private JCheckBox forceExtractionEnabled;
	private JCheckBox analyze;
	private JCheckBox analyzeEnabled;
	private JCheckBox includeNutrition;
	private JCheckBox includeNutritionEnabled;
	private JCheckBox includeTaste;
	private JCheckBox includeTasteEnabled;
	private JComboBox<ResponseMapper> resultFormat;

	ExtractRecipeFromWebsiteNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	/**
	 * Lays out a three-column grid: an east-anchored label, a middle column for the enable
	 * checkbox, and a stretching column for the editor. The same GridBagConstraints object is
	 * mutated row by row, so each row resets gridx, weightx, fill and anchor before adding;
	 * skipping a reset would carry the previous cell's settings into the next one.
	 */
	private Component createOptionsPanel() {
		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		final GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);

		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton urlLabel = new LabelButton("Url:");
		panel.add(urlLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		// Empty placeholder fills the middle column so the text field lands in the third column,
		// in line with the value checkboxes.
		panel.add(new JLabel(""), c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		this.url = new JTextField(30);
		panel.add(this.url, c);
		c.gridy++;

		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton forceExtractionLabel = new LabelButton("Force Extraction:");
		panel.add(forceExtractionLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		this.forceExtractionEnabled = new JCheckBox();
		// A direct click on the enable box refreshes the enabled state of its value box.
		forceExtractionEnabled.addActionListener((e) -> updateComponents());
		// A click on the label flips the enable box by hand; setSelected fires no action event, so
		// updateComponents has to be called explicitly here.
		forceExtractionLabel.addActionListener((e) -> {
			this.forceExtractionEnabled.setSelected(!forceExtractionEnabled.isSelected());
			updateComponents();
		});
		panel.add(forceExtractionEnabled, c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		this.forceExtraction = new JCheckBox("true");
		panel.add(this.forceExtraction, c);
		c.gridy++;

		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton analyzeLabel = new LabelButton("Analyze:");
		panel.add(analyzeLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		this.analyzeEnabled = new JCheckBox();
		analyzeEnabled.addActionListener((e) -> updateComponents());
		analyzeLabel.addActionListener((e) -> {
			this.analyzeEnabled.setSelected(!analyzeEnabled.isSelected());
			updateComponents();
		});
		panel.add(analyzeEnabled, c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		this.analyze = new JCheckBox("true");
		panel.add(this.analyze, c);
		c.gridy++;

		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton includeNutritionLabel = new LabelButton("Include Nutrition:");
		panel.add(includeNutritionLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		this.includeNutritionEnabled = new JCheckBox();
		includeNutritionEnabled.addActionListener((e) -> updateComponents());
		includeNutritionLabel.addActionListener((e) -> {
			this.includeNutritionEnabled.setSelected(!includeNutritionEnabled.isSelected());
			updateComponents();
		});
		panel.add(includeNutritionEnabled, c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		this.includeNutrition = new JCheckBox("true");
		panel.add(this.includeNutrition, c);
		c.gridy++;

		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton includeTasteLabel = new LabelButton("Include Taste:");
		panel.add(includeTasteLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		this.includeTasteEnabled = new JCheckBox();
		includeTasteEnabled.addActionListener((e) -> updateComponents());
		includeTasteLabel.addActionListener((e) -> {
			this.includeTasteEnabled.setSelected(!includeTasteEnabled.isSelected());
			updateComponents();
		});
		panel.add(includeTasteEnabled, c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		this.includeTaste = new JCheckBox("true");
		panel.add(this.includeTaste, c);
		c.gridy++;

		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		panel.add(new LabelButton("Result Format:"), c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;

		// The combo lists the shared MAPPERS array, so a mapper added there becomes selectable
		// here without changing the dialog.
		this.resultFormat = new JComboBox<>(ExtractRecipeFromWebsiteNodeSettings.MAPPERS);
		this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(this.resultFormat, c);
		c.gridy++;

		return panel;
	}

	/**
	 * Disabling only greys out a value box; its checked state is kept and still saved, but the
	 * model leaves the parameter out while the enable flag is clear.
	 */
	private void updateComponents() {
		this.forceExtraction.setEnabled(this.forceExtractionEnabled.isSelected());
		this.analyze.setEnabled(this.analyzeEnabled.isSelected());
		this.includeNutrition.setEnabled(this.includeNutritionEnabled.isSelected());
		this.includeTaste.setEnabled(this.includeTasteEnabled.isSelected());
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		// Captures every widget, including value boxes whose enable flag is off, so a value
		// survives being disabled and enabled again.
		this.nodeSettings.url(this.url.getText());
		this.nodeSettings.forceExtraction(this.forceExtraction.isSelected());
		this.nodeSettings.forceExtractionEnabled(this.forceExtractionEnabled.isSelected());
		this.nodeSettings.analyze(this.analyze.isSelected());
		this.nodeSettings.analyzeEnabled(this.analyzeEnabled.isSelected());
		this.nodeSettings.includeNutrition(this.includeNutrition.isSelected());
		this.nodeSettings.includeNutritionEnabled(this.includeNutritionEnabled.isSelected());
		this.nodeSettings.includeTaste(this.includeTaste.isSelected());
		this.nodeSettings.includeTasteEnabled(this.includeTasteEnabled.isSelected());
		// The combo holds ResponseMapper objects, but only the identifier string is persisted;
		// getResponseMapper maps it back when loading.
		this.nodeSettings.resultFormat(((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());
		// Validation runs before anything is written, so an empty Url makes the dialog refuse to
		// save with the “Url” required message.
		this.nodeSettings.validateSettings();
		this.nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
			throws NotConfigurableException {
		this.nodeSettings.loadSettingsFrom(settings);
		this.url.setText(this.nodeSettings.url());
		this.forceExtraction.setSelected(this.nodeSettings.forceExtraction());
		this.forceExtractionEnabled.setSelected(this.nodeSettings.forceExtractionEnabled());
		this.analyze.setSelected(this.nodeSettings.analyze());
		this.analyzeEnabled.setSelected(this.nodeSettings.analyzeEnabled());
		this.includeNutrition.setSelected(this.nodeSettings.includeNutrition());
		this.includeNutritionEnabled.setSelected(this.nodeSettings.includeNutritionEnabled());
		this.includeTaste.setSelected(this.nodeSettings.includeTaste());
		this.includeTasteEnabled.setSelected(this.nodeSettings.includeTasteEnabled());
		// Selection works because getResponseMapper returns one of the same MAPPERS instances the
		// combo holds; it throws NoSuchElementException when the stored identifier matches no
		// mapper.
		this.resultFormat.setSelectedItem(this.nodeSettings.getResponseMapper());
		// Loading uses setSelected, which fires no action events, so without this call the value
		// boxes would keep stale enabled states.
		updateComponents();
	}

}
