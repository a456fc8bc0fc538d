/*
 * Builds a Swing options tab with fields for an organization id or slug and a project id or slug,
 * an optional JSON body editor with an enable checkbox, and a result format chooser. The dialog
 * keeps its own settings object as a staging area. loadSettingsFrom reads stored settings into
 * that object and then into the widgets. saveSettingsTo copies the widgets back into it, validates
 * them, and only then writes them out. updateComponents keeps the body editor's enabled state in
 * step with its checkbox.
 */
package com.bratavan.nodes.sentry.v0.operation.submituserfeedback;

import com.bratavan.nodes.sentry.v0.LabelButton;
import com.bratavan.nodes.sentry.v0.ResponseMapper;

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

class SubmitUserFeedbackNodeDialog extends NodeDialogPane {

	private final SubmitUserFeedbackNodeSettings nodeSettings;
	private JTextField organizationIdOrSlug;
	private JTextField projectIdOrSlug;
	private RTextScrollPane body;
	private JCheckBox bodyEnabled;
	private JComboBox<ResponseMapper> resultFormat;

	SubmitUserFeedbackNodeDialog() {
		this.nodeSettings = new SubmitUserFeedbackNodeSettings();
		addTab("Options", createOptionsPanel());
	}

	/**
	 * Lays out one row per option on a three-column grid: a right-aligned label, a middle cell,
	 * and a left-aligned input. The middle cell holds the row's enable checkbox or an empty label,
	 * and the input takes all extra width through weightx 1. Each row resets gridx, weightx, fill
	 * and anchor because the same constraints object is reused for every add.
	 */
	private Component createOptionsPanel() {
		var panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		var c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);

	    c.gridy = 0;
	    c.gridx = 0;
	    c.weightx = 0;
	    c.fill = GridBagConstraints.NONE;
	    c.anchor = GridBagConstraints.EAST;
	    var organizationIdOrSlugLabel = new LabelButton("Organization Id or Slug:");
	    panel.add(organizationIdOrSlugLabel, c);

	    c.gridx++;
	    c.anchor = GridBagConstraints.WEST;
		// The blank label fills the checkbox column, so rows without a checkbox line up with the
		// optional body row.
		panel.add(new JLabel(""), c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
        organizationIdOrSlug = new JTextField(30);
        panel.add(organizationIdOrSlug, c);

	    c.gridy++;
	    c.gridx = 0;
	    c.weightx = 0;
	    c.fill = GridBagConstraints.NONE;
	    c.anchor = GridBagConstraints.EAST;
	    var projectIdOrSlugLabel = new LabelButton("Project Id or Slug:");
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
	    c.weightx = 0;
	    c.fill = GridBagConstraints.NONE;
	    c.anchor = GridBagConstraints.EAST;
	    var bodyLabel = new LabelButton("Body:");
	    panel.add(bodyLabel, c);

	    c.gridx++;
	    c.anchor = GridBagConstraints.WEST;
		bodyEnabled = new JCheckBox();
		bodyEnabled.addActionListener(e -> updateComponents());
		// Clicking the label also toggles the checkbox. setSelected fires no ActionEvent, so
		// updateComponents is called here directly.
		bodyLabel.addActionListener(e -> {
			bodyEnabled.setSelected(!bodyEnabled.isSelected());
			updateComponents();
		});
        panel.add(bodyEnabled, c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
        var bodyTextArea = new RSyntaxTextArea();
		bodyTextArea.setCodeFoldingEnabled(true);
		bodyTextArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
		bodyTextArea.setAntiAliasingEnabled(true);
		body = new RTextScrollPane(bodyTextArea);
		// Gives the JSON editor a 400 by 300 pixel preferred size within its grid cell.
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
		// The items are the MAPPERS entries themselves, and the renderer controls how each mapper
		// is shown.
		resultFormat = new JComboBox<>(SubmitUserFeedbackNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

		return panel;
	}

	private void updateComponents() {
		body.setEnabled(bodyEnabled.isSelected());
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings)
			throws InvalidSettingsException {
		// Widget values go into nodeSettings before validation, so validateSettings checks what
		// the user entered. If it throws, nothing is written to the node settings.
		nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
		nodeSettings.projectIdOrSlug(projectIdOrSlug.getText());
		nodeSettings.body(body.getTextArea().getText());
		nodeSettings.bodyEnabled(bodyEnabled.isSelected());
		// The combo box holds ResponseMapper items, so the selection is cast back and stored by
		// its identifier.
		nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings,
			PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
		projectIdOrSlug.setText(nodeSettings.projectIdOrSlug());
		body.getTextArea().setText(nodeSettings.body());
		bodyEnabled.setSelected(nodeSettings.bodyEnabled());
        // getResponseMapper throws NoSuchElementException when the stored format matches no
        // mapper, which stops the load at this point.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		// Needed because setSelected on the checkbox does not fire its action listener, so the
		// body editor would otherwise keep its previous enabled state.
		updateComponents();
	}
}
