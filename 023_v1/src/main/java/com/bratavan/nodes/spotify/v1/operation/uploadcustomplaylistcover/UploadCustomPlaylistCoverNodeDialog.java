/*
 * Builds the node's single "Options" tab, which edits three settings: a playlist id text field, a
 * body text field and a result-format combo box. Each row sits on a GridBagLayout with a
 * right-aligned label in column 0, an empty spacer label in column 1 and a stretching input in
 * column 2. loadSettingsFrom copies stored settings into the local settings object and then into
 * the widgets. saveSettingsTo goes the other way and validates before writing, so an empty
 * playlist id stops the save.
 */
package com.bratavan.nodes.spotify.v1.operation.uploadcustomplaylistcover;

import com.bratavan.nodes.spotify.v1.LabelButton;
import com.bratavan.nodes.spotify.v1.ResponseMapper;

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

/**
 * <code>NodeDialog</code> for the "UploadCustomPlaylistCover" Node.
 */
class UploadCustomPlaylistCoverNodeDialog extends NodeDialogPane {

    /**
     * Scratch holder between the widgets and the NodeSettings. saveSettingsTo overwrites all three
     * of its fields from the widgets before writing, so values from an earlier load never reach
     * the saved settings unchanged by accident.
     */
    private final UploadCustomPlaylistCoverNodeSettings nodeSettings = new UploadCustomPlaylistCoverNodeSettings();

    private JTextField playlistId;

    private JTextField body;

    private JComboBox<ResponseMapper> resultFormat;

    /**
     * New pane for configuring the node dialog.
     */
    UploadCustomPlaylistCoverNodeDialog() {
        addTab("Options", createOptionsPanel());
    }
    
    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints c = new GridBagConstraints();
        // The same constraints object is reused for every cell, so this 2-pixel gap applies around
        // all components.
        c.insets = new Insets(2, 2, 2, 2);
        
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
                
        LabelButton playlistIdLabel = new LabelButton("Playlist Id:");
        panel.add(playlistIdLabel, c);
        
        // The empty JLabel fills column 1 in every row, so all inputs line up in column 2.
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        
        c.gridx++;
        // Only the input column gets weightx 1, so extra dialog width goes to the field. Each new
        // row resets weightx to 0 and fill to NONE so the labels do not stretch.
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;

        playlistId = new JTextField(30);
        panel.add(playlistId, c);
        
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

        body = new JTextField(30);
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
        // The options are the shared MAPPERS instances, the same objects getResponseMapper
        // returns. This lets setSelectedItem in loadSettingsFrom match the stored choice.
        resultFormat = new JComboBox<>(UploadCustomPlaylistCoverNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        
        c.gridy++;
        return panel;
    }
    
    private void updateComponents() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings)
            throws InvalidSettingsException {

        nodeSettings.playlistId(playlistId.getText());
        nodeSettings.body(body.getText());
        // A JComboBox built from a non-empty array selects its first entry, so the selected item
        // is a ResponseMapper here and only its identifier string is stored.
        nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
        // Validating before writing makes an empty or missing playlist id throw
        // InvalidSettingsException, so the settings are not applied.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings,
            final PortObjectSpec[] specs) throws NotConfigurableException {

        // Missing keys fall back to defaults. For a fresh node the id and body are null, and
        // setText(null) leaves the fields empty.
        nodeSettings.loadSettingsFrom(settings);

        playlistId.setText(nodeSettings.playlistId());
        body.setText(nodeSettings.body());
        // getResponseMapper throws if the stored format identifier matches none of MAPPERS.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
