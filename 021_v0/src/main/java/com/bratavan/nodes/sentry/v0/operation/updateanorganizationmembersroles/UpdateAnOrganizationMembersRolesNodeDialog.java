/*
 * Builds the configuration dialog for the member-update node and moves values between Swing
 * components and a settings object. The Options tab uses a GridBagLayout with four rows, each with
 * a label, an empty placeholder column and an input. The inputs are two text fields, a JSON editor
 * for the body and a combo box of response mappers. loadSettingsFrom fills the components from
 * stored settings, and saveSettingsTo copies them back, validates, and only then writes.
 */
package com.bratavan.nodes.sentry.v0.operation.updateanorganizationmembersroles;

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
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

@SuppressWarnings("serial")
class UpdateAnOrganizationMembersRolesNodeDialog extends NodeDialogPane {
	
	/**
	 * One settings instance per dialog, reused by every load and save, so it holds whichever
	 * values were last loaded or entered.
	 */
	private final UpdateAnOrganizationMembersRolesNodeSettings nodeSettings =
			new UpdateAnOrganizationMembersRolesNodeSettings();
	
	private JTextField organizationIdOrSlug;
	private JTextField memberId;
	private RTextScrollPane body;
	private JComboBox<ResponseMapper> resultFormat;
	
	UpdateAnOrganizationMembersRolesNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {

		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);

		c.gridy = 0;

		// FIRST ROW
		// first column: label
		c.gridx = 0;
		// Label column: weight 0 keeps it at its natural width, and EAST anchoring right-aligns
		// the label against the next column.
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton organizationIdOrSlugLabel = new LabelButton("Organization Id or Slug:");
		panel.add(organizationIdOrSlugLabel, c);
		
		// second column: validated mark
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		
		// third column: text field
		c.gridx++;
		// Weight 1 with horizontal fill lets the input column take all extra width when the dialog
		// is resized.
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		organizationIdOrSlug = new JTextField(30);
		panel.add(organizationIdOrSlug, c);

		// SECOND ROW
		// first column: label
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton memberIdLabel = new LabelButton("Member Id:");
		panel.add(memberIdLabel, c);
		
		// second column: validated mark
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		
		// third column: text field
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		memberId = new JTextField(30);
		panel.add(memberId, c);

		// THIRD ROW
		// first column: label
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton bodyLabel = new LabelButton("Body:");
		panel.add(bodyLabel, c);
		
				
		// second column: validated mark
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		
		// third column: text area
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		var bodyTextArea = new RSyntaxTextArea();
		bodyTextArea.setCodeFoldingEnabled(true);
        // JSON style gives highlighting and folding for the request body, and the scroll pane's
        // preferred size of 400 by 300 sets the editor's initial space.
        bodyTextArea.setSyntaxEditingStyle(org.fife.ui.rsyntaxtextarea.SyntaxConstants.SYNTAX_STYLE_JSON);
        bodyTextArea.setAntiAliasingEnabled(true);
        body = new RTextScrollPane(bodyTextArea);
        body.setPreferredSize(new Dimension(400, 300));
        panel.add(body, c);

		// FOURTH ROW
		// first column: label
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		panel.add(new LabelButton("Result Format:"), c);

		// second column: validated mark
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		
		// third column: combo box
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The items are the mapper objects themselves, shown through ResponseMapper's renderer;
		// saving stores only the selected mapper's identifier.
		resultFormat = new JComboBox<ResponseMapper>(UpdateAnOrganizationMembersRolesNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);

		// DUMMY ROW
		c.gridy++;

		return panel;
	}

	private void updateComponents() {
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {

		nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
		nodeSettings.memberId(memberId.getText());
		nodeSettings.body(body.getTextArea().getText());
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

		// Validation runs before anything is written, so an empty field or a body that fails the
		// schema throws InvalidSettingsException and leaves the passed settings untouched.
		nodeSettings.validateSettings();
		
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
			throws NotConfigurableException {

		nodeSettings.loadSettingsFrom(settings);

		organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
		memberId.setText(nodeSettings.memberId());
		body.getTextArea().setText(nodeSettings.body());
		// Selects the mapper that matches the loaded identifier; getResponseMapper throws if no
		// MAPPERS entry matches, so the identifier must come from that array.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
	
		updateComponents();

	}

}
