/*
 * Provides the Swing settings dialog for the recipe-analysis node, with one row each for language,
 * include-nutrition, include-taste, JSON body and result format. Each optional parameter row has a
 * clickable label, an enable checkbox and a value control, and updateComponents makes the value
 * control editable only while its checkbox is ticked. loadSettingsFrom fills the controls from the
 * dialog's own AnalyzeRecipeNodeSettings instance. saveSettingsTo copies the controls back into
 * that instance, validates it, and then writes it out, so the node's configuration always passes
 * through the settings class.
 */
package com.bratavan.nodes.spoonacular.operation.analyzerecipe;

import com.bratavan.nodes.spoonacular.LabelButton;
import com.bratavan.nodes.spoonacular.ResponseMapper;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class AnalyzeRecipeNodeDialog extends NodeDialogPane {
	/**
	 * The dialog keeps its own settings object, separate from the node model's, and exchanges
	 * values with the model only through the framework's NodeSettings.
	 */
	private final AnalyzeRecipeNodeSettings nodeSettings = new AnalyzeRecipeNodeSettings();
	
	// Language
	private JTextField language;
	/**
	 * When this is ticked, the language query parameter is sent and the text field is editable;
	 * when it is not, the typed value is still kept and saved.
	 */
	private JCheckBox languageEnabled;
	
    // Include Nutrition
	private JCheckBox includeNutrition;
	/**
	 * The Include Nutrition and Include Taste rows follow the same pattern: one checkbox decides
	 * whether the parameter is sent, and a second holds its boolean value.
	 */
	private JCheckBox includeNutritionEnabled;
	
	// Include Taste
	private JCheckBox includeTaste;
	private JCheckBox includeTasteEnabled;
	
	// Body
	private RTextScrollPane body;
	
	// Result Format
	private JComboBox<ResponseMapper> resultFormat;
	
	AnalyzeRecipeNodeDialog() {
    	addTab("Options", createOptionsPanel());
    }
	
	private Component createOptionsPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// A single constraints object is shared by every row, so each row resets gridx, weightx,
		// fill and anchor before adding, or values from the previous cell would carry over.
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.gridy = 0;
		
		// Language
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		// The label is clickable, and its listener below toggles the row's enable checkbox.
		LabelButton languageLabel = new LabelButton("Language:");
		panel.add(languageLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		languageEnabled = new JCheckBox();
		languageEnabled.addActionListener(e -> updateComponents());
		languageLabel.addActionListener(e -> {
			// setSelected fires no ActionEvent, so updateComponents must be called here by hand,
			// or the text field's enabled state would lag behind the checkbox.
			languageEnabled.setSelected(!languageEnabled.isSelected());
			updateComponents();
		});
		panel.add(languageEnabled, c);
		c.gridx++;
		// Only the third column gets horizontal weight, so the value controls take all the extra
		// width while the labels and toggles keep their natural size.
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		language = new JTextField(30);
		panel.add(language, c);
		
		// Include Nutrition
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton includeNutritionLabel = new LabelButton("Include Nutrition:");
		panel.add(includeNutritionLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		includeNutritionEnabled = new JCheckBox();
		includeNutritionEnabled.addActionListener(e -> updateComponents());
		includeNutritionLabel.addActionListener(e -> {
			includeNutritionEnabled.setSelected(!includeNutritionEnabled.isSelected());
			updateComponents();
		});
		panel.add(includeNutritionEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The label "true" is just the caption; the checked state is the boolean value, sent as
		// "true" or "false".
		includeNutrition = new JCheckBox("true");
		panel.add(includeNutrition, c);
		
		// Include Taste
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton includeTasteLabel = new LabelButton("Include Taste:");
		panel.add(includeTasteLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		includeTasteEnabled = new JCheckBox();
		includeTasteEnabled.addActionListener(e -> updateComponents());
		includeTasteLabel.addActionListener(e -> {
			includeTasteEnabled.setSelected(!includeTasteEnabled.isSelected());
			updateComponents();
		});
		panel.add(includeTasteEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		includeTaste = new JCheckBox("true");
		panel.add(includeTaste, c);
		
		//Body
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton bodyLabel = new LabelButton("Body:");
		panel.add(bodyLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		// An empty label fills the toggle column because the body is always sent and has no enable
		// checkbox; this keeps the editor aligned with the value controls above it.
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		RSyntaxTextArea textArea = new RSyntaxTextArea();
		textArea.setCodeFoldingEnabled(true);
		// JSON syntax highlighting and code folding help with editing the request body, which the
		// model sends unchanged as application/json.
		textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
		textArea.setAntiAliasingEnabled(true);
		body = new RTextScrollPane(textArea);
		body.setPreferredSize(new Dimension(400, 300));
		panel.add(body, c);
		
		// Result Format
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
		// The combo box is built directly on the MAPPERS array, so the instance that
		// getResponseMapper returns is the same one held by the combo, and setSelectedItem can
		// find it when loading.
		resultFormat = new JComboBox<>(AnalyzeRecipeNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);
		
		c.gridy++;
		
		return panel;
	}
	
	/**
	 * Applies each toggle to its value control. Disabling only blocks editing, so the value is
	 * kept and saved either way.
	 */
	private void updateComponents() {
		language.setEnabled(languageEnabled.isSelected());
		includeNutrition.setEnabled(includeNutritionEnabled.isSelected());
		includeTaste.setEnabled(includeTasteEnabled.isSelected());
	}
	
	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		// Every control is copied, including disabled ones, so switching a parameter back on later
		// restores the value that was last entered.
		nodeSettings.language(language.getText());
		nodeSettings.languageEnabled(languageEnabled.isSelected());
		nodeSettings.includeNutrition(includeNutrition.isSelected());
		nodeSettings.includeNutritionEnabled(includeNutritionEnabled.isSelected());
		nodeSettings.includeTaste(includeTaste.isSelected());
		nodeSettings.includeTasteEnabled(includeTasteEnabled.isSelected());
		nodeSettings.body(body.getTextArea().getText());
		// Only the mapper's identifier string is stored; getResponseMapper turns it back into the
		// matching MAPPERS entry.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		
		// Validation runs before anything is written, so an empty result format throws here and
		// the settings are not saved.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		// Keys that are missing from the incoming settings get their defaults inside
		// loadSettingsFrom, so every getter below returns a value.
		nodeSettings.loadSettingsFrom(settings);
		
		language.setText(nodeSettings.language());
		languageEnabled.setSelected(nodeSettings.languageEnabled());
		includeNutrition.setSelected(nodeSettings.includeNutrition());
		includeNutritionEnabled.setSelected(nodeSettings.includeNutritionEnabled());
		includeTaste.setSelected(nodeSettings.includeTaste());
		includeTasteEnabled.setSelected(nodeSettings.includeTasteEnabled());
		body.getTextArea().setText(nodeSettings.body());
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		
		// Runs after the toggles are set, because setSelected fires no action listener; without
		// this call the fields would keep their enabled state from before the load.
		updateComponents();
	}
	
}
