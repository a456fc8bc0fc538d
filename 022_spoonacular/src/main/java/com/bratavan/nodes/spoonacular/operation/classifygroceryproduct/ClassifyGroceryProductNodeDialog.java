/*
 * Builds the Swing options tab for the grocery-product classification node and moves values
 * between its widgets and a ClassifyGroceryProductNodeSettings instance. The panel has three rows:
 * a clickable label, checkbox and combo for the locale; a JSON editor for the request body; and a
 * combo for the result format. loadSettingsFrom fills the settings object from KNIME settings,
 * copies it into the widgets and then syncs the locale combo's enabled state. saveSettingsTo goes
 * the other way: it reads the widgets into the settings object, validates it and writes it out.
 */
package com.bratavan.nodes.spoonacular.operation.classifygroceryproduct;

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

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * Dialog for Classify Grocery Product (/food/products/classify).
 *
 */
class ClassifyGroceryProductNodeDialog extends NodeDialogPane {

	/**
	 * Staging copy between the widgets and KNIME's settings; the dialog keeps no other persisted
	 * state, so every value must pass through this object on load and save.
	 */
	private final ClassifyGroceryProductNodeSettings nodeSettings;
	
	private JComboBox<String> locale;
	/**
	 * Decides whether the locale is sent; when cleared, the combo is only disabled and its value
	 * is still saved.
	 */
	private JCheckBox localeEnabled;
	private RTextScrollPane body;
	private JComboBox<ResponseMapper> resultFormat;

	ClassifyGroceryProductNodeDialog() {
		this.nodeSettings = new ClassifyGroceryProductNodeSettings();
		addTab("Options", createOptionsPanel());
	}
	
	/**
	 * Grid of three columns per row: an east-anchored label that does not stretch, a middle column
	 * holding a checkbox or an empty placeholder, and a widget with weightx 1 that fills
	 * horizontally; because one constraints object is reused, every row resets gridx, weightx,
	 * fill and anchor before each add.
	 */
	private Component createOptionsPanel() {
		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
	    
	    final GridBagConstraints c = new GridBagConstraints();
	    c.insets = new Insets(2,2,2,2);

	    
	    c.gridy = 0;
	    
	    c.gridx = 0;
	    c.weightx = 0;
	    c.fill = GridBagConstraints.NONE;
	    c.anchor = GridBagConstraints.EAST;
	    final LabelButton localeLabel = new LabelButton("Locale:");
	    panel.add(localeLabel, c);
	    
	    c.gridx++;
	    c.anchor = GridBagConstraints.WEST;
	    localeEnabled = new JCheckBox();
	    localeEnabled.addActionListener(e -> updateComponents());
	    // Clicking the label toggles the checkbox; setSelected does not fire action listeners, so
	    // updateComponents must be called here explicitly.
	    localeLabel.addActionListener(e -> {
	    	this.localeEnabled.setSelected(!this.localeEnabled.isSelected());
	    	updateComponents();
	    });
	    panel.add(localeEnabled, c);

	    c.gridx++;
	    c.weightx = 1;
	    c.fill = GridBagConstraints.HORIZONTAL;
	    locale = new JComboBox<String>(ClassifyGroceryProductNodeSettings.LOCALE_VALUES);
	    panel.add(locale, c);
	    
	    c.gridy++;
	    	    
	    c.gridx = 0;
	    c.weightx = 0;
	    c.fill = GridBagConstraints.NONE;
	    c.anchor = GridBagConstraints.EAST;
	    final LabelButton bodyLabel = new LabelButton("Body:");
	    panel.add(bodyLabel, c);
	    
	    c.gridx++;
	    c.anchor = GridBagConstraints.WEST;
	    // Empty placeholder keeps the middle column occupied so the body editor lines up with the
	    // locale combo.
	    panel.add(new JLabel(""), c);

	    c.gridx++;
	    c.weightx = 1;
	    c.fill = GridBagConstraints.HORIZONTAL;
	    
	    // JSON-highlighting editor with code folding, wrapped in a scroll pane whose preferred
	    // size of 400x300 makes this the tallest row.
	    RSyntaxTextArea textArea = new RSyntaxTextArea();
	    textArea.setCodeFoldingEnabled(true);
	    textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
	    textArea.setAntiAliasingEnabled(true);
	    body = new RTextScrollPane(textArea);
	    body.setPreferredSize(new Dimension(400, 300));
	    panel.add(body, c);
	    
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
	    resultFormat = new JComboBox<ResponseMapper>(ClassifyGroceryProductNodeSettings.MAPPERS);
	    // Mapper objects need the ResponseMapper renderer to show a readable entry instead of
	    // their default toString.
	    resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
	    panel.add(resultFormat, c);
	    
	    c.gridy++;
	    
	    return panel;
	}

	/**
	 * Must run after any programmatic change to the checkbox, since only user clicks reach its
	 * listener.
	 */
	private void updateComponents() {
		locale.setEnabled(localeEnabled.isSelected());
	}
	
	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		// The locale is stored even when disabled, so re-enabling it later restores the previous
		// choice.
		nodeSettings.locale((String) locale.getSelectedItem());
		nodeSettings.localeEnabled(localeEnabled.isSelected());
		nodeSettings.body(body.getTextArea().getText());
		// Only the mapper's identifier string is stored; getResponseMapper resolves it back to a
		// mapper object.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		// Validation comes before writing, so an empty result format throws and nothing is saved.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		// Loading goes through the settings object so missing keys fall back to its defaults
		// before reaching the widgets.
		nodeSettings.loadSettingsFrom(settings);
		locale.setSelectedItem(nodeSettings.locale());
		localeEnabled.setSelected(nodeSettings.localeEnabled());
		body.getTextArea().setText(nodeSettings.body());
		// The mapper comes from the same MAPPERS array the combo was built with, so the selection
		// matches an existing entry.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		// Runs after the checkbox is set so the combo's enabled state reflects the loaded flag.
		updateComponents();
	}

}
