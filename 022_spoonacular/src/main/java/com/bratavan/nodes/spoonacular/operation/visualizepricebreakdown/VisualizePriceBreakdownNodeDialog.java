package com.bratavan.nodes.spoonacular.operation.visualizepricebreakdown;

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

/**
 * <code>NodeDialog</code> for the "VisualizePriceBreakdown" Node.
 * Determine the estimated price breakdown of a recipe. You can get the list of ingredients from the Parse Ingredients endpoint.
 */
class VisualizePriceBreakdownNodeDialog extends NodeDialogPane {

	/** The node settings for read/write. */
	private final VisualizePriceBreakdownNodeSettings nodeSettings;

	/** The component that allows the user to specify values for the request content type parameter. */
	private JComboBox<String> contentType;
	/** The component that allows the user to specify whether the request content type parameter is enabled. */
	private JCheckBox contentTypeEnabled;
	/** The component that allows the user to specify values for the accept request parameter. */
	private JComboBox<String> accept;
	/** The component that allows the user to specify whether the accept request parameter should be enabled. */
	private JCheckBox acceptEnabled;
	/** The component that allows the user to specify values for the request language query parameter. */
	private JComboBox<String> language;
	/** The component that allows the user to specify whether the request language query parameter is enabled. */
	private JCheckBox languageEnabled;
	/** The component that allows the user to specify values for the request body parameter. */
	private JTextField body;
	/** The component that allows the user to specify values for the result format. */
	private JComboBox<ResponseMapper> resultFormat;

	/**
	 * New dialog pane for configuring the node. The dialog created here will
	 * show up when double clicking on a node in KNIME Analytics Platform.
	 */
	VisualizePriceBreakdownNodeDialog() {
		// The dialog keeps its own settings instance. Values are copied from it into the Swing
		// components on load, and from the components back into it on save.
		nodeSettings = new VisualizePriceBreakdownNodeSettings();

		addTab("Options", createOptionsPanel());
	}

	/**
	 * Rows sit on a three-column grid: a label, then an enable checkbox or an empty slot, then the
	 * value component stretched across the remaining width. The constraints object is shared by
	 * every row, so each row resets gridx, weightx, fill and anchor before adding.
	 */
	private Component createOptionsPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.gridy = 0;

		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton contentTypeLabel = new LabelButton("Content Type:");
		panel.add(contentTypeLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		contentTypeEnabled = new JCheckBox();
		contentTypeEnabled.addActionListener(e -> updateComponents());
		// Clicking the label flips the checkbox. JCheckBox.setSelected fires no action event, so
		// updateComponents is called here directly.
		contentTypeLabel.addActionListener(e -> {
			contentTypeEnabled.setSelected(!contentTypeEnabled.isSelected());
			updateComponents();
		});
		panel.add(contentTypeEnabled, c);

		c.gridx++;
		c.weightx = 1; // The component takes up all remaining horizontal space.
		c.fill = GridBagConstraints.HORIZONTAL;
		contentType = new JComboBox<String>(VisualizePriceBreakdownNodeSettings.CONTENT_TYPE_VALUES);
		panel.add(contentType, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton acceptLabel = new LabelButton("Accept:");
		panel.add(acceptLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		acceptEnabled = new JCheckBox();
		acceptEnabled.addActionListener(e -> updateComponents());
		acceptLabel.addActionListener(e -> {
			acceptEnabled.setSelected(!acceptEnabled.isSelected());
			updateComponents();
		});
		panel.add(acceptEnabled, c);

		c.gridx++;
		c.weightx = 1; // The component takes up all remaining horizontal space.
		c.fill = GridBagConstraints.HORIZONTAL;
		accept = new JComboBox<String>(VisualizePriceBreakdownNodeSettings.ACCEPT_VALUES);
		panel.add(accept, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton languageLabel = new LabelButton("Language:");
		panel.add(languageLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		languageEnabled = new JCheckBox();
		languageEnabled.addActionListener(e -> updateComponents());
		languageLabel.addActionListener(e -> {
			languageEnabled.setSelected(!languageEnabled.isSelected());
			updateComponents();
		});
		panel.add(languageEnabled, c);

		c.gridx++;
		c.weightx = 1; // The component takes up all remaining horizontal space.
		c.fill = GridBagConstraints.HORIZONTAL;
		language = new JComboBox<String>(VisualizePriceBreakdownNodeSettings.LANGUAGE_VALUES);
		panel.add(language, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton bodyLabel = new LabelButton("Body:");
		panel.add(bodyLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c); // Empty slot for alignment

		c.gridx++;
		c.weightx = 1; // The component takes up all remaining horizontal space.
		c.fill = GridBagConstraints.HORIZONTAL;
		body = new JTextField(30);
		panel.add(body, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		panel.add(new LabelButton("Result Format:"), c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c); // Empty slot for alignment

		c.gridx++;
		c.weightx = 1; // The component takes up all remaining horizontal space.
		c.fill = GridBagConstraints.HORIZONTAL;
		this.resultFormat = new JComboBox<>(VisualizePriceBreakdownNodeSettings.MAPPERS);
		this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(this.resultFormat, c);

		c.gridy++;
		return panel;
	}

	/**
	 * Only the three optional parameters have an enable checkbox. Body and result format are never
	 * disabled.
	 */
	private void updateComponents() {
		contentType.setEnabled(contentTypeEnabled.isSelected());
		accept.setEnabled(acceptEnabled.isSelected());
		language.setEnabled(languageEnabled.isSelected());
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		// All fields are copied into the settings object before validation. An invalid result
		// format then stops the save with InvalidSettingsException before anything is written to
		// the framework settings.
		this.nodeSettings.contentType((String)contentType.getSelectedItem());
		this.nodeSettings.contentTypeEnabled(contentTypeEnabled.isSelected());
		this.nodeSettings.accept((String)accept.getSelectedItem());
		this.nodeSettings.acceptEnabled(acceptEnabled.isSelected());
		this.nodeSettings.language((String)language.getSelectedItem());
		this.nodeSettings.languageEnabled(languageEnabled.isSelected());
		this.nodeSettings.body(body.getText());
		// The mapper's identifier is stored, not the mapper itself. getResponseMapper later finds
		// the mapper again by this identifier.
		this.nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());

		this.nodeSettings.validateSettings();
		this.nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		this.nodeSettings.loadSettingsFrom(settings);

		// On a non-editable combo box, setSelectedItem with a value that is not in the list leaves
		// the current selection unchanged.
		this.contentType.setSelectedItem(this.nodeSettings.contentType());
		this.contentTypeEnabled.setSelected(this.nodeSettings.contentTypeEnabled());
		this.accept.setSelectedItem(this.nodeSettings.accept());
		this.acceptEnabled.setSelected(this.nodeSettings.acceptEnabled());
		this.language.setSelectedItem(this.nodeSettings.language());
		this.languageEnabled.setSelected(this.nodeSettings.languageEnabled());
		this.body.setText(this.nodeSettings.body());
		// getResponseMapper throws NoSuchElementException if the loaded identifier matches no
		// entry of MAPPERS.
		this.resultFormat.setSelectedItem(this.nodeSettings.getResponseMapper());

		// This runs after the checkboxes are set, because setSelected fires no action event.
		// Without it, the combo boxes would keep their previous enabled state.
		updateComponents();
	}

}
