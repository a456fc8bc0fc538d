/*
 * Builds the settings dialog for the vector store modify request. It has one Options tab laid out
 * as grid rows of label, spacer and editor: the beta header value, the vector store id, the JSON
 * body and the result format. The dialog keeps its own settings object. loadSettingsFrom fills
 * that object from stored settings and then copies each value into its component. saveSettingsTo
 * runs the reverse path: it copies component values in, validates them, and only then writes them
 * out. The constructor creates all components, so both settings methods rely on it having run
 * first.
 */
package com.bratavan.nodes.openai.v1.operation.modifyvectorstore;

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

class ModifyVectorStoreNodeDialog extends NodeDialogPane {

	/**
	 * Holds values only for this dialog. It is a separate instance from the model's, and the two
	 * exchange data only through the saved node settings.
	 */
	private final ModifyVectorStoreNodeSettings nodeSettings = new ModifyVectorStoreNodeSettings();

	// <domain:component-declarations>
	private JComboBox<String> openAIBeta;

	private JTextField vectorStoreId;

	private RTextScrollPane body;

	private JComboBox<ResponseMapper> resultFormat;
	// </domain:component-declarations>

	// <init:dialog>
	ModifyVectorStoreNodeDialog() {
		super();
		// Building the panel here assigns every component field, so none is null when settings are
		// later loaded or saved.
		this.addTab("Options", this.createOptionsPanel());
	}
	// </init:dialog>

	// <domain:dialog-creation>
	private Component createOptionsPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// One constraints object is reused for every row. Each row therefore resets gridx,
		// weightx, fill and anchor before adding its label; skipping one would carry the previous
		// editor's values into the next label.
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0d;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton openAIBetaLabel = new LabelButton("OpenAI Beta:");
		// <action:changed>OpenAI
		// Beta<action:changed>
		// <ui:component-orientation>
		panel.add(openAIBetaLabel, c);
		// <ui:component-orientation>
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		// The empty label fills the middle column, which keeps the editors in column 2 aligned
		// across all rows.
		panel.add(new JLabel(""), c);
		// <ui:component-orientation>
		c.gridx++;
		c.weightx = 1d;
		// Only the editor column gets weightx 1 and horizontal fill, so extra dialog width goes to
		// the editors and not to the labels.
		c.fill = GridBagConstraints.HORIZONTAL;
		// <ui:component-description>
		openAIBeta = new JComboBox<>(ModifyVectorStoreNodeSettings.OPEN_AI_BETA_VALUES);
		panel.add(openAIBeta, c);
		// <ui:component-description>

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0d;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton vectorStoreIdLabel = new LabelButton("Vector Store Id:");
		// <action:changed>Vector Store
		// Id<action:changed>
		// <ui:component-orientation>
		panel.add(vectorStoreIdLabel, c);
		// <ui:component-orientation>
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		// <ui:component-orientation>
		c.gridx++;
		c.weightx = 1d;
		c.fill = GridBagConstraints.HORIZONTAL;
		// <ui:component-description>
		vectorStoreId = new JTextField(30);
		panel.add(vectorStoreId, c);
		// <ui:component-description>

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0d;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton bodyLabel = new LabelButton("Body:");
		// <action:changed>Body<action:changed>
		// <ui:component-orientation>
		panel.add(bodyLabel, c);
		// <ui:component-orientation>
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		// <ui:component-orientation>
		c.gridx++;
		c.weightx = 1d;
		c.fill = GridBagConstraints.HORIZONTAL;
		// <ui:component-description>
		RSyntaxTextArea bodyTextArea = new RSyntaxTextArea();
		bodyTextArea.setCodeFoldingEnabled(true);
		// JSON style gives highlighting and folding for the body, which saving later checks
		// against a JSON schema.
		bodyTextArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
		bodyTextArea.setAntiAliasingEnabled(true);
		body = new RTextScrollPane(bodyTextArea);
		// The 400 by 300 preferred size sets the editor's initial area, and the scroll pane
		// handles longer text.
		body.setPreferredSize(new Dimension(400, 300));
		panel.add(body, c);
		// <ui:component-description>

		c.gridy++;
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
		resultFormat = new JComboBox<>(ModifyVectorStoreNodeSettings.MAPPERS);
		// The items are mapper objects rather than strings, so ResponseMapper's renderer decides
		// how each one is shown.
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);

		c.gridy++;

		return panel;
	}
	// </domain:dialog-creation>

	// <generated:update-ui>
	private void updateComponents() {
		// update dialog components, e.g., from panel/model settings
	}
	// </generated:update-ui>

	// <generated:save-settings-to>
	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		// <domain:component-to-settings>
		nodeSettings.openAIBeta((String) openAIBeta.getSelectedItem());
		nodeSettings.vectorStoreId(vectorStoreId.getText());
		nodeSettings.body(body.getTextArea().getText());
		// The mapper's identifier string is stored, not the object, and getResponseMapper later
		// looks the mapper up by that identifier.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		// <domain:component-to-settings>
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}
	// </generated:save-settings-to>

	// <generated:load-settings-from>
	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
			throws NotConfigurableException {
		// Keys missing from the stored settings fall back to the defaults in the settings class.
		nodeSettings.loadSettingsFrom(settings);
		// <domain:settings-to-component>
		openAIBeta.setSelectedItem(nodeSettings.openAIBeta());
		vectorStoreId.setText(nodeSettings.vectorStoreId());
		body.getTextArea().setText(nodeSettings.body());
		// getResponseMapper throws NoSuchElementException when no mapper has the stored
		// identifier, and loading fails with it.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		// <domain:settings-to-component>
		updateComponents(); // update components with new settings
	}
	// </generated:load-settings-from>

}
