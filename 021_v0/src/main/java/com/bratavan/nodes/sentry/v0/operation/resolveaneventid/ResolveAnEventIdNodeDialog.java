/*
 * Builds the node's configuration dialog. It has a single Options tab with text fields for the
 * organization id or slug and the event id, and a combo box that picks how the response becomes a
 * table. The dialog keeps its own settings object. Loading copies the stored values into the
 * widgets. Saving copies the widgets back into that object, validates it, and only then writes it
 * out. Saving fails with InvalidSettingsException while either text field is empty, so the dialog
 * cannot store an incomplete configuration.
 */
package com.bratavan.nodes.sentry.v0.operation.resolveaneventid;

import com.bratavan.nodes.sentry.v0.LabelButton;
import com.bratavan.nodes.sentry.v0.ResponseMapper;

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

class ResolveAnEventIdNodeDialog extends NodeDialogPane {

    /**
     * Dialog-local instance that buffers values between the widgets and the stored settings; the
     * model creates its own separate instance.
     */
    private final ResolveAnEventIdNodeSettings nodeSettings = new ResolveAnEventIdNodeSettings();

    private JTextField organizationIdOrSlug;
    private JTextField eventId;
    private JComboBox<ResponseMapper> resultFormat;

    ResolveAnEventIdNodeDialog() {
        super();
        addTab("Options", createOptionsPanel());
    }
    
    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        
    	// One constraints object is reused for every cell, so each row resets gridx, weightx, fill
    	// and anchor; otherwise values from the previous cell would carry over.
    	GridBagConstraints c = new GridBagConstraints();
    	c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
    	c.gridx = 0;
    	c.weightx = 0;
    	c.fill = GridBagConstraints.NONE;
    	c.anchor = GridBagConstraints.EAST;
    	LabelButton organizationIdOrSlugLabel = new LabelButton("Organization Id or Slug:");
    	panel.add(organizationIdOrSlugLabel, c);
    	c.gridx++;
    	c.anchor = GridBagConstraints.WEST;
        // An empty label fills the middle column so that in every row the input sits in the third
        // column.
        panel.add(new JLabel(""), c);
    	c.gridx++;
    	// Only the input column gets horizontal weight, so extra width widens the field while the
    	// label keeps its preferred size.
    	c.weightx = 1;
    	c.fill = GridBagConstraints.HORIZONTAL;
        organizationIdOrSlug = new JTextField(30);
        panel.add(organizationIdOrSlug, c);

        c.gridy++;
    	c.gridx = 0;
    	c.weightx = 0;
    	c.fill = GridBagConstraints.NONE;
    	c.anchor = GridBagConstraints.EAST;
    	LabelButton eventIdLabel = new LabelButton("Event Id:");
    	panel.add(eventIdLabel, c);
    	c.gridx++;
    	c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
    	c.gridx++;
    	c.weightx = 1;
    	c.fill = GridBagConstraints.HORIZONTAL;
    	eventId = new JTextField(30);
    	panel.add(eventId, c);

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
    	// Entries appear in MAPPERS order, and a combo built from an array starts with its first
    	// entry selected.
    	resultFormat = new JComboBox<>(ResolveAnEventIdNodeSettings.MAPPERS);
    	resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
    	panel.add(resultFormat, c);
    	
        c.gridy++;

        return panel;
    }
    
    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
        nodeSettings.eventId(eventId.getText());
        // The selected item is cast to ResponseMapper, and only its identifier string is kept in
        // the settings.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        
        // Validation runs before writing, so an empty field aborts the save with
        // InvalidSettingsException and nothing reaches the settings store.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {

        nodeSettings.loadSettingsFrom(settings);
        
        // A null stored value, the default for both ids, clears the field, because setText treats
        // null as empty text.
        organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
        eventId.setText(nodeSettings.eventId());
        // getResponseMapper throws NoSuchElementException if the stored identifier matches no
        // entry in MAPPERS.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        updateComponents();
    }

}
