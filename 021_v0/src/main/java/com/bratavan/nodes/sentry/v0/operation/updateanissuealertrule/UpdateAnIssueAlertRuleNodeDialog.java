/*
 * Swing dialog for the alert-rule update node, with one "Options" tab holding text fields for
 * organization and project, a spinner for the rule id, a JSON editor for the body and a combo box
 * for the result format. loadSettingsFrom fills the private settings object from stored settings
 * and copies its values into the widgets. saveSettingsTo copies widget values back, validates
 * them, and writes only if validation passes, so bad input throws InvalidSettingsException and
 * nothing is saved. The combo box holds ResponseMapper objects, which are converted to and from
 * the stored identifier.
 */
package com.bratavan.nodes.sentry.v0.operation.updateanissuealertrule;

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
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class UpdateAnIssueAlertRuleNodeDialog extends NodeDialogPane {


	/**
	 * Go-between for the widgets and the KNIME settings, used in both directions by
	 * loadSettingsFrom and saveSettingsTo.
	 */
	private final UpdateAnIssueAlertRuleNodeSettings nodeSettings = new UpdateAnIssueAlertRuleNodeSettings();

	private JTextField organizationIdOrSlug;
        
	private JTextField projectIdOrSlug;
        
	private JSpinner ruleId;
        
	private RTextScrollPane body;
        
	private JComboBox<ResponseMapper> resultFormat;
        
	
	UpdateAnIssueAlertRuleNodeDialog() {
		super();
		
		addTab("Options", createOptionsPanel());

	}


	/**
	 * Each row uses three grid columns: a right-aligned label in column 0, an empty label as a
	 * spacer in column 1, and the input in column 2. Only column 2 has weightx 1.0, so it alone
	 * takes any extra width. gridy is advanced after every row.
	 */
	private Component createOptionsPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.gridy = 0;
		
		c.gridx = 0;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton organizationIdOrSlugLabel = new LabelButton("Organization Id or Slug:");
		panel.add(organizationIdOrSlugLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		organizationIdOrSlug = new JTextField(30);
		panel.add(organizationIdOrSlug, c);
		c.gridy++;
		
		
		c.gridx = 0;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton projectIdOrSlugLabel = new LabelButton("Project Id or Slug:");
		panel.add(projectIdOrSlugLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		projectIdOrSlug = new JTextField(30);
		panel.add(projectIdOrSlug, c);
		c.gridy++;
		
		
		c.gridx = 0;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton ruleIdLabel = new LabelButton("Rule Id:");
		panel.add(ruleIdLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The spinner takes its start value and range from the settings class constants and steps
		// by 1. Its Integer values are what saveSettingsTo casts to int.
		ruleId = new JSpinner(new SpinnerNumberModel(UpdateAnIssueAlertRuleNodeSettings.RULE_ID_DEFAULT_VALUE, UpdateAnIssueAlertRuleNodeSettings.RULE_ID_MINIMUM_VALUE, UpdateAnIssueAlertRuleNodeSettings.RULE_ID_MAXIMUM_VALUE, Integer.valueOf(1)));
		panel.add(ruleId, c);
		c.gridy++;
		
		
		c.gridx = 0;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton bodyLabel = new LabelButton("Body:");
		panel.add(bodyLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		RSyntaxTextArea bodyTextArea =  new RSyntaxTextArea();
        // The editor gets JSON highlighting and code folding. The scroll pane's 400x300 preferred
        // size gives the grid a fixed starting area for the body.
        bodyTextArea.setCodeFoldingEnabled(true);
        bodyTextArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
        bodyTextArea.setAntiAliasingEnabled(true);
        body =  new RTextScrollPane(bodyTextArea);
        body.setPreferredSize( new Dimension(400, 300));
		panel.add(body, c);
		c.gridy++;
		
		
		
		c.gridx = 0;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		panel.add(new LabelButton("Result Format:"), c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The combo box is filled with the settings class's MAPPERS array itself, and the renderer
		// decides the text shown for each mapper.
		resultFormat = new JComboBox<>(UpdateAnIssueAlertRuleNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);
		c.gridy++;
		
		
			
		return panel;
	}
	
	@SuppressWarnings("unused")
	private void updateComponents() {
		
		
		
		
		
		
		
	}
	
	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
		
		nodeSettings.projectIdOrSlug(projectIdOrSlug.getText());
		
		// The cast only holds because the SpinnerNumberModel was built with Integer values.
		nodeSettings.ruleId((int)ruleId.getValue());
		
		nodeSettings.body(body.getTextArea().getText());
		
		// Only the identifier of the chosen mapper is stored, not the mapper object.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		
		
		// Validation runs before the write, so an invalid entry aborts the save with its message
		// shown to the user.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}
	

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		
		organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
		
		projectIdOrSlug.setText(nodeSettings.projectIdOrSlug());
		
		ruleId.setValue(nodeSettings.ruleId());
		
		body.getTextArea().setText(nodeSettings.body());
		
		// The stored identifier is resolved to a mapper instance from the same MAPPERS array the
		// combo box holds, so setSelectedItem finds a matching entry.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		
		updateComponents();
	}
}
