package com.bratavan.nodes.brevo.v3.operation.putresendcancelinvitation;

import com.bratavan.nodes.brevo.v3.LabelButton;
import com.bratavan.nodes.brevo.v3.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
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

// This is the node dialog.
//
// In the dialog, you can add components that allow the user to configure the node. For instance, the
// user may have to select a file, enter some text, or select one or multiple columns. The dialog
// may even contain miniature plots or views to help users to understand the output of the node.
//
// To improve user experience (and to reduce the chance of bad configurations), avoid creating GUI
// elements that allow users to add arbitrary values without giving them suggestions for what user
// they should enter. For instance, if you expect users to select a column, use a JComboBox instead
// of a JTextArea so that users see in a drop-down menu with which columns they have to
// work.
//
class PutresendcancelinvitationNodeDialog extends NodeDialogPane {

	/**
	 * The dialog keeps its own settings instance. Loading overwrites it from the stored settings,
	 * and saving copies the widget values into it before writing them out.
	 */
	private final PutresendcancelinvitationNodeSettings nodeSettings = new PutresendcancelinvitationNodeSettings();
    
    private JComboBox<String> action;
    private JTextField email;
    private JComboBox<ResponseMapper> resultFormat;
    
    PutresendcancelinvitationNodeDialog() {
        super();
        addTab("Options", createOptionsPanel());
    }
    
    /**
     * Builds three rows: an east-anchored label, an empty spacer label, then the editor, which
     * takes all extra width (weightx 1).
     */
    private Component createOptionsPanel() {
        final var panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        
        final var c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton actionLabel = new LabelButton("Action:");
        panel.add(actionLabel, c);
        
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // An empty label fills the middle column of every row, so each editor sits in the third
        // column.
        panel.add(new JLabel(""), c);
        
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The items come only from ACTION_VALUES, so the user can pick only "resend" or "cancel".
        action = new 
        			JComboBox<String>
        				(PutresendcancelinvitationNodeSettings.ACTION_VALUES);
        panel.add(action, c);
        
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton emailLabel = new LabelButton("Email:");
        panel.add(emailLabel, c);
        
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        email = new JTextField(30);
        panel.add(email, c);
        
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
        // MAPPERS holds a single entry, so this list has one choice.
        resultFormat = new JComboBox<>(PutresendcancelinvitationNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        
        c.gridy++;
        
        return panel;
    }
    
    private void updateComponents() {
    }
    
    // This method is called when the settings of the dialog are applied.
    // The settings argument receives the settings for this dialog and any other dialogs that
    // belong to this node.
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // The values are copied into nodeSettings before validation. If validation throws, nothing
        // is written to settings, but nodeSettings already holds the new values.
        nodeSettings.action((String)action.getSelectedItem());
        nodeSettings.email(email.getText());
        // The combo box is built from a non-empty array, so it has a selected item to cast.
        nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }
    
    // This method is called when the dialog is opened.
    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
    	nodeSettings.loadSettingsFrom(settings);
        // A non-editable JComboBox ignores a value that is not in its list and keeps the previous
        // selection.
        action.setSelectedItem(nodeSettings.action());
        // A null email (no stored value) clears the field, because JTextComponent.setText treats
        // null as empty.
        email.setText(nodeSettings.email());
        // This throws if the stored result format matches no identifier in MAPPERS.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
