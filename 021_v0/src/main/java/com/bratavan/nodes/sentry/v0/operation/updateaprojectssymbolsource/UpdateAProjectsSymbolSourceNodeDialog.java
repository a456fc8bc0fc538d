/*
 * Builds the configuration dialog for a KNIME node that sends a PUT request. It shows a single
 * Options tab with three text fields, a JSON editor for the request body and a combo box that
 * chooses how the response becomes a table. The dialog keeps its own settings object as a staging
 * area. loadSettingsFrom copies stored settings into that object and then into the widgets.
 * saveSettingsTo copies the widget contents back into it, validates them, and only then writes
 * them out. The widgets are created in createOptionsPanel during construction, so they exist
 * before KNIME calls either load or save.
 */
package com.bratavan.nodes.sentry.v0.operation.updateaprojectssymbolsource;

import com.bratavan.nodes.sentry.v0.LabelButton;
import com.bratavan.nodes.sentry.v0.ResponseMapper;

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

/**
 * <code>NodeDialog</code> for the "UpdateAProjectsSymbolSource" Node.
 */
class UpdateAProjectsSymbolSourceNodeDialog extends NodeDialogPane {

	/**
	 * Separate from the model's own settings instance; it only carries values between the widgets
	 * and the NodeSettings objects that KNIME passes in.
	 */
	private final UpdateAProjectsSymbolSourceNodeSettings nodeSettings = new UpdateAProjectsSymbolSourceNodeSettings();
	
	private JTextField organizationIdOrSlug;
	private JTextField projectIdOrSlug;
	private JTextField id;
	/**
	 * Holds the scroll pane rather than the text area, so every read and write of the body text
	 * goes through getTextArea().
	 */
	private RTextScrollPane body;
	private JComboBox<ResponseMapper> resultFormat;

	/**
	 * New dialog pane for configuring the node.
	 */
	UpdateAProjectsSymbolSourceNodeDialog() {
		super();
		addTab("Options", createOptionsPanel());
	}
	
	/**
	 * Lays out one row per setting in a three-column grid: a right-aligned label in column 0, an
	 * empty spacer label in column 1 and the stretching input in column 2. Every row resets gridx,
	 * weightx, fill and anchor, because the single GridBagConstraints object is reused and still
	 * holds the previous row's input-column values.
	 */
	private Component createOptionsPanel() {

		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		GridBagConstraints c = new GridBagConstraints();

		c.insets = new Insets(2,2,2,2);
		c.gridy = 0;
		
		c.gridx = 0;
		// The label column gets no extra width, so all horizontal growth goes to the input column,
		// where weightx is 1.
		c.weightx = .0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		
		LabelButton organizationIdOrSlugLabel = new LabelButton("Organization Id or Slug:");
		panel.add(organizationIdOrSlugLabel, c);
		
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		
		organizationIdOrSlug = new JTextField(30);
		panel.add(organizationIdOrSlug, c);
		
		c.gridy++;
		
		c.gridx = 0;
		c.weightx = .0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		
		LabelButton projectIdOrSlugLabel = new LabelButton("Project Id or Slug:");
		panel.add(projectIdOrSlugLabel, c);
		
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		
		projectIdOrSlug = new JTextField(30);
		panel.add(projectIdOrSlug, c);
		
		c.gridy++;
		
		c.gridx = 0;
		c.weightx = .0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		
		LabelButton idLabel = new LabelButton("Id:");
		panel.add(idLabel, c);
		
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		
		id = new JTextField(30);
		panel.add(id, c);
		
		c.gridy++;
		
		c.gridx = 0;
		c.weightx = .0;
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
		
		RSyntaxTextArea bodyTextArea = new RSyntaxTextArea();
		bodyTextArea.setCodeFoldingEnabled(true);
		bodyTextArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
		bodyTextArea.setAntiAliasingEnabled(true);
		// The RTextScrollPane adds scrolling, and the 400x300 preferred size keeps the body row
		// much taller than the single-line rows.
		body = new RTextScrollPane(bodyTextArea);
		body.setPreferredSize(new Dimension(400, 300));
		
		panel.add(body, c);
		
		c.gridy++;
		
		c.gridx = 0;
		c.weightx = .0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		
		panel.add(new LabelButton("Result Format:"), c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		
		// The items are the shared MAPPERS entries, the same objects that getResponseMapper looks
		// up, so setSelectedItem on load can find the stored choice in this list.
		resultFormat = new JComboBox<>(UpdateAProjectsSymbolSourceNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);
		
		c.gridy++;
		
		return panel;
	}
	
	private void updateComponents() {
		
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {

		nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
		nodeSettings.projectIdOrSlug(projectIdOrSlug.getText());
		nodeSettings.id(id.getText());
		nodeSettings.body(body.getTextArea().getText());
		nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
		
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
		// Settings are loaded into the staging object first, so missing keys fall back to that
		// class's defaults before the widgets are filled.
		nodeSettings.loadSettingsFrom(settings);

		organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
		projectIdOrSlug.setText(nodeSettings.projectIdOrSlug());
		id.setText(nodeSettings.id());
		body.getTextArea().setText(nodeSettings.body());
		// If the stored identifier matches no mapper, getResponseMapper throws before the combo
		// box is changed.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		
		updateComponents();
	}
}
