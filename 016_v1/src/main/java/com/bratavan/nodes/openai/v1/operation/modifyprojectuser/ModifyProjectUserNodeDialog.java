/*
 * Builds the settings dialog for this node, with text fields for the project and user ids, a
 * JSON-highlighting body editor and a result-format combo box. loadSettingsFrom fills a private
 * settings object from the stored NodeSettings and then fills the widgets from it. saveSettingsTo
 * goes the other way and validates before it writes. This settings object is separate from the
 * model's, so values reach the model only through the NodeSettings passed between them.
 */
package com.bratavan.nodes.openai.v1.operation.modifyprojectuser;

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

class ModifyProjectUserNodeDialog extends NodeDialogPane {

	/**
	 * Staging copy of the settings. Widget values are copied into it before saving, so its
	 * validation rules also apply to what the user typed.
	 */
	private final ModifyProjectUserNodeSettings nodeSettings = new ModifyProjectUserNodeSettings();

	private JTextField projectId;
	private JTextField userId;
	private RTextScrollPane body;
	private JComboBox<ResponseMapper> resultFormat;

	ModifyProjectUserNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);

		// Each row has three columns. Column 0 holds a label pinned east, column 1 an empty spacer
		// label, and column 2 the input. Only the input has weightx 1, so it takes all the extra
		// width. Every row resets gridx, weightx, fill and anchor, because the single constraints
		// object is reused for every cell.
		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton projectLabel = new LabelButton("Project Id:");
		panel.add(projectLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		projectId = new JTextField(30);
		panel.add(projectId, c);
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton userLabel = new LabelButton("User Id:");
		panel.add(userLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		userId = new JTextField(30);
		panel.add(userId, c);
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton bodyLabel = new LabelButton("Body:");
		panel.add(bodyLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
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
		// The options come from the shared MAPPERS array, so the object getResponseMapper returns
		// on load is one of these entries and setSelectedItem can select it.
		resultFormat = new JComboBox<>(ModifyProjectUserNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);

		c.gridy++;

		return panel;
	}

	private void updateComponents() {
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.projectId(projectId.getText());
		nodeSettings.userId(userId.getText());
		nodeSettings.body(body.getTextArea().getText());
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

		// Validation runs before anything is written. An empty id or body, or a body that fails
		// the schema, throws InvalidSettingsException, and nothing is saved.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		// Keys that are missing fall back to the defaults, so a new node shows empty id fields and
		// the example body.
		nodeSettings.loadSettingsFrom(settings);

		projectId.setText(nodeSettings.projectId());
		userId.setText(nodeSettings.userId());
		body.getTextArea().setText(nodeSettings.body());
		// getResponseMapper throws an unchecked NoSuchElementException when the stored identifier
		// matches no entry in MAPPERS.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

		updateComponents();
	}

}
