/*
 * Builds a Swing options tab with three rows (content type, body and result format) laid out in a
 * GridBagLayout, and copies values between those widgets and a settings object. Loading copies the
 * stored settings into the widgets and then syncs the enabled state of the content type combo.
 * Saving copies the widgets back, validates, and writes the result. The content type combo is
 * enabled only while its checkbox is ticked, and clicking either the checkbox or its label toggles
 * it.
 */
package com.bratavan.nodes.spoonacular.operation.analyzerecipeinstructions;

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
 * <code>NodeDialog</code> for the "AnalyzeRecipeInstructions" Node.
 */
@SuppressWarnings("javadoc")
class AnalyzeRecipeInstructionsNodeDialog extends NodeDialogPane {

	/**
	 * Carries values between the widgets and the NodeSettings objects; the same instance is reused
	 * for every save and load.
	 */
	private final AnalyzeRecipeInstructionsNodeSettings nodeSettings = new AnalyzeRecipeInstructionsNodeSettings();

	private JComboBox<String> contentType;
	private JCheckBox contentTypeEnabled;
	private JTextField body;
	private JComboBox<ResponseMapper> resultFormat;

	/**
	 * New dialog pane for configuring the node. The dialog created here will
	 * show up when double clicking on a node in KNIME Analytics Platform.
	 */
	AnalyzeRecipeInstructionsNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	/**
	 * Each row has three columns: a right-aligned label with no weight, then a checkbox or an
	 * empty placeholder, then the input, which takes all extra width (weightx 1) and stretches
	 * horizontally. One constraints object is mutated and reused, so each row resets gridx,
	 * weightx, fill and anchor before adding anything.
	 */
	private Component createOptionsPanel() {
		final var panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		final var c = new GridBagConstraints();
		// Leaves a 2-pixel gap on every side of each cell.
		c.insets = new Insets(2, 2, 2, 2);

		c.gridy = 0;
		{
			c.gridx = 0;
			c.weightx = 0d;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;

			final var contentTypeLabel = new LabelButton("Content Type:");
			panel.add(contentTypeLabel, c);

			c.gridx++;
			c.anchor = GridBagConstraints.WEST;
			contentTypeEnabled = new JCheckBox();
			contentTypeEnabled.addActionListener(e -> updateComponents());
			// Clicking the label flips the checkbox by hand. JCheckBox.setSelected does not fire
			// the checkbox's action listener, so updateComponents has to be called here as well.
			contentTypeLabel.addActionListener(e -> {
				contentTypeEnabled.setSelected(!contentTypeEnabled.isSelected());
				updateComponents();
			});
			panel.add(contentTypeEnabled, c);

			c.gridx++;
			c.weightx = 1d;
			c.fill = GridBagConstraints.HORIZONTAL;
			contentType = new JComboBox<String>(AnalyzeRecipeInstructionsNodeSettings.CONTENT_TYPE_VALUES);
			panel.add(contentType, c);
		}

		c.gridy++;
		{
			c.gridx = 0;
			c.weightx = 0d;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;

			final var bodyLabel = new LabelButton("Body:");
			panel.add(bodyLabel, c);

			c.gridx++;
			c.anchor = GridBagConstraints.WEST;
			// The empty label fills the checkbox column so the text field starts in the same
			// column as the content type combo.
			panel.add(new JLabel(""), c);

			c.gridx++;
			c.weightx = 1d;
			c.fill = GridBagConstraints.HORIZONTAL;
			body = new JTextField(30);
			panel.add(body, c);
		}

		c.gridy++;
		{
			c.gridx = 0;
			c.weightx = 0d;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;

			panel.add(new LabelButton("Result Format:"), c);

			c.gridx++;
			c.anchor = GridBagConstraints.WEST;
			panel.add(new JLabel(""), c);

			c.gridx++;
			c.weightx = 1d;
			c.fill = GridBagConstraints.HORIZONTAL;
			resultFormat = new JComboBox<ResponseMapper>(AnalyzeRecipeInstructionsNodeSettings.MAPPERS);
			// The list holds ResponseMapper objects rather than strings, so a renderer from
			// ResponseMapper draws each entry.
			resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
			panel.add(resultFormat, c);
		}

		c.gridy++;

		return panel;
	}

	/**
	 * Only the enabled state changes; the combo's value is still saved while it is disabled.
	 */
	private void updateComponents() {
		contentType.setEnabled(contentTypeEnabled.isSelected());
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.contentType((String) contentType.getSelectedItem());
		nodeSettings.contentTypeEnabled(contentTypeEnabled.isSelected());
		nodeSettings.body(body.getText());
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

		// Validation runs before anything is written, so an empty result format throws and nothing
		// is stored.
		nodeSettings.validateSettings();

		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
			throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);

		contentType.setSelectedItem(nodeSettings.contentType());
		contentTypeEnabled.setSelected(nodeSettings.contentTypeEnabled());
		body.setText(nodeSettings.body());
		// getResponseMapper resolves the stored identifier to an entry of MAPPERS and throws if no
		// entry matches.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

		// This must run after the checkbox is set, so that the combo's enabled state matches the
		// loaded flag.
		updateComponents();
	}
}
