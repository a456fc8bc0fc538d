/*
 * Builds the node's settings dialog as a single Swing options tab. The tab has three text fields,
 * a JSON body editor switched on and off by a checkbox, and a result-format selector. On load,
 * values pass from the framework's NodeSettings into a private settings object and then into the
 * components. On save, they travel back the same way, and validation runs before anything is
 * written. The body editor's enabled state follows the checkbox and is refreshed after every
 * toggle and after every load.
 */
package com.bratavan.nodes.sentry.v0.operation.updateaservicehook;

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

class UpdateAServiceHookNodeDialog extends NodeDialogPane {
	/**
	 * Private staging copy of the settings, kept separate from the model's instance. Both load and
	 * save pass through it, so it holds whatever was last loaded or applied.
	 */
	private final UpdateAServiceHookNodeSettings nodeSettings;

	private JTextField organizationIdOrSlug;
	private JTextField projectIdOrSlug;
	private JTextField hookId;
	private RTextScrollPane body;
	private JCheckBox bodyEnabled;
	private JComboBox<ResponseMapper> resultFormat;

	UpdateAServiceHookNodeDialog() {
		this.nodeSettings = new UpdateAServiceHookNodeSettings();

		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {
		final JPanel panel = new JPanel(new GridBagLayout());
	    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
	    final GridBagConstraints c = new GridBagConstraints();
	    c.insets = new Insets(2, 2, 2, 2);

		// Every row uses the same three columns. Column 0 holds the label anchored east with no
		// stretch. Column 1 holds an empty label or the body checkbox. Column 2 holds the input,
		// filled horizontally with weightx 1 so it takes all extra width.
		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton organizationIdOrSlugLabel = new LabelButton("Organization Id or Slug:");
		panel.add(organizationIdOrSlugLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		// The empty label fills the middle column so text fields line up with the body editor,
		// whose middle column holds the checkbox.
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		this.organizationIdOrSlug = new JTextField(30);
		panel.add(this.organizationIdOrSlug, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton projectIdOrSlugLabel = new LabelButton("Project Id or Slug:");
		panel.add(projectIdOrSlugLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		this.projectIdOrSlug = new JTextField(30);
		panel.add(this.projectIdOrSlug, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton hookIdLabel = new LabelButton("Hook Id:");
		panel.add(hookIdLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		this.hookId = new JTextField(30);
		panel.add(this.hookId, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton bodyLabel = new LabelButton("Body:");
		panel.add(bodyLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		this.bodyEnabled = new JCheckBox();
		// Ticking the checkbox directly fires an action event, so the editor is re-enabled or
		// disabled at once.
		this.bodyEnabled.addActionListener(e -> updateComponents());
		// Clicking the "Body:" label flips the checkbox in code. setSelected fires no action
		// event, so updateComponents must be called here explicitly.
		bodyLabel.addActionListener(e -> {
			this.bodyEnabled.setSelected(!this.bodyEnabled.isSelected());
			updateComponents();
		});
		panel.add(this.bodyEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The editor uses JSON highlighting and code folding. The 400x300 preferred size below
		// makes this row much taller than the single-line rows.
		final RSyntaxTextArea bodyTextArea = new RSyntaxTextArea();
		bodyTextArea.setCodeFoldingEnabled(true);
		bodyTextArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
		bodyTextArea.setAntiAliasingEnabled(true);
		this.body = new RTextScrollPane(bodyTextArea);
		this.body.setPreferredSize(new Dimension(400, 300));
		panel.add(this.body, c);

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
		// The combo is filled from the same MAPPERS array the settings use, so selected items are
		// the exact instances getResponseMapper returns.
		this.resultFormat = new JComboBox<ResponseMapper>(UpdateAServiceHookNodeSettings.MAPPERS);
		this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(this.resultFormat, c);
	    
		c.gridy++;

		return panel;
	}

	/**
	 * Only the scroll pane's enabled state changes; the text is kept, so turning the body off and
	 * on again restores what was typed.
	 */
	private void updateComponents() {
		this.body.setEnabled(this.bodyEnabled.isSelected());
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		// Text is saved as typed, and an empty field is stored as an empty string. The body text
		// is saved even when the checkbox is off.
		this.nodeSettings.organizationIdOrSlug(this.organizationIdOrSlug.getText());
		this.nodeSettings.projectIdOrSlug(this.projectIdOrSlug.getText());
		this.nodeSettings.hookId(this.hookId.getText());
		this.nodeSettings.body(this.body.getTextArea().getText());
		this.nodeSettings.bodyEnabled(this.bodyEnabled.isSelected());
		// Only the mapper's identifier string is stored. The model later resolves it back to a
		// mapper through getResponseMapper.
		this.nodeSettings.resultFormat(((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());
		// Validation runs before writing, so an empty organization, project or hook id throws here
		// and nothing is written to the framework settings.
		this.nodeSettings.validateSettings();
		this.nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		this.nodeSettings.loadSettingsFrom(settings);
		this.organizationIdOrSlug.setText(this.nodeSettings.organizationIdOrSlug());
		this.projectIdOrSlug.setText(this.nodeSettings.projectIdOrSlug());
		this.hookId.setText(this.nodeSettings.hookId());
		this.body.getTextArea().setText(this.nodeSettings.body());
		this.bodyEnabled.setSelected(this.nodeSettings.bodyEnabled());
		// getResponseMapper returns an element of MAPPERS, which the combo also holds, so the
		// selection matches. It throws if the stored identifier matches no mapper.
		this.resultFormat.setSelectedItem(this.nodeSettings.getResponseMapper());
		// The checkbox was set with setSelected, which fires no listener, so the editor state is
		// synced here by hand.
		updateComponents();
	}
}
