/*
 * Builds the Swing options tab for the vector-store file-batch node and moves values between its
 * widgets and a CreateVectorStoreFileBatchNodeSettings instance. The constructor builds the panel
 * once. loadSettingsFrom reads stored settings into that instance and copies each value into its
 * widget. saveSettingsTo reverses the copy, validates, and only then writes. Both combo boxes are
 * filled from static arrays of the settings class, so the choices offered match what the settings
 * know about.
 */
package com.bratavan.nodes.openai.v1.operation.createvectorstorefilebatch;

import com.bratavan.nodes.openai.v1.LabelButton;
import com.bratavan.nodes.openai.v1.ResponseMapper;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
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

class CreateVectorStoreFileBatchNodeDialog extends NodeDialogPane {

	/**
	 * Holds values in transit between the widgets and the framework's settings object. It is
	 * separate from the node model's own instance, so the two share data only through saved
	 * settings.
	 */
	private final CreateVectorStoreFileBatchNodeSettings nodeSettings = new CreateVectorStoreFileBatchNodeSettings();

	private JComboBox<String> openAIBeta;
	private JTextField vectorStoreId;
	private RTextScrollPane body;
	private JComboBox<ResponseMapper> resultFormat;

	CreateVectorStoreFileBatchNodeDialog() {
		super();
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {
		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		// One constraints object is reused for every row, so each row resets gridx, weightx, fill
		// and anchor before adding its label. Otherwise the stretch and fill from the previous
		// field would carry over into the label cell.
		final var c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);

		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton openAIBetaLabel = new LabelButton("OpenAI Beta:");
		panel.add(openAIBetaLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		// The empty label fills the middle column, so every row has the same three columns: label,
		// spacer, field.
		panel.add(new JLabel(""), c);
		c.gridx++;
		// Only the field column takes horizontal weight, so extra width goes to the inputs and the
		// labels keep their natural width.
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		openAIBeta = new JComboBox<>(CreateVectorStoreFileBatchNodeSettings.OPEN_AI_BETA_VALUES);
		panel.add(openAIBeta, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton vectorStoreIdLabel = new LabelButton("Vector Store Id:");
		panel.add(vectorStoreIdLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		vectorStoreId = new JTextField(30);
		panel.add(vectorStoreId, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton bodyLabel = new LabelButton("Body:");
		panel.add(bodyLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		final RSyntaxTextArea bodyTextArea = new RSyntaxTextArea();
		bodyTextArea.setCodeFoldingEnabled(true);
		bodyTextArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
		bodyTextArea.setAntiAliasingEnabled(true);
		body = new RTextScrollPane(bodyTextArea);
		// A preferred size of 400 by 300 pixels gives the JSON editor room for a multi-line body
		// within the grid.
		final var d = new Dimension(400, 300);
		body.setPreferredSize(d);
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
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		resultFormat = new JComboBox<>(CreateVectorStoreFileBatchNodeSettings.MAPPERS);
		// The mapper objects in the list are drawn through ResponseMapper's own renderer.
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);

		c.gridy++;

		return panel;
	}

	private void updateComponents() {
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.openAIBeta((String) openAIBeta.getSelectedItem());
		nodeSettings.vectorStoreId(vectorStoreId.getText());
		nodeSettings.body(body.getTextArea().getText());
		// The combo holds ResponseMapper objects, but only the selected mapper's identifier string
		// is stored.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		// Validation runs before writing, so an incomplete form throws InvalidSettingsException
		// and nothing is written to the framework's settings.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		openAIBeta.setSelectedItem(nodeSettings.openAIBeta());
		vectorStoreId.setText(nodeSettings.vectorStoreId());
		body.getTextArea().setText(nodeSettings.body());
		// getResponseMapper returns one of the same static MAPPERS instances the combo was built
		// from, so the selection matches an existing entry.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		updateComponents();
	}

}
