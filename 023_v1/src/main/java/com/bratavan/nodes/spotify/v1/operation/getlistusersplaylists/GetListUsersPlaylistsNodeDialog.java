/*
 * Builds the Swing options tab for the playlists node and moves values between its widgets and a
 * GetListUsersPlaylistsNodeSettings instance. createOptionsPanel lays out four three-column rows
 * (label, optional checkbox, input) for user id, limit, offset and result format. loadSettingsFrom
 * fills the settings object from the stored node settings, copies each value into its widget and
 * then calls updateComponents so each spinner's enabled state matches its checkbox. saveSettingsTo
 * runs the reverse path and validates before writing. The widget fields are created by the
 * constructor's call to createOptionsPanel, so both save and load rely on it having run first.
 */
package com.bratavan.nodes.spotify.v1.operation.getlistusersplaylists;

import com.bratavan.nodes.spotify.v1.LabelButton;
import com.bratavan.nodes.spotify.v1.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * <code>NodeDialog</code> for the "GetListUsersPlaylists" Node.
 * Get a list of the playlists owned or followed by a Spotify user.
 *
 */
class GetListUsersPlaylistsNodeDialog extends NodeDialogPane {

    /**
     * Scratch holder reused by both load and save; each of those calls overwrites all six values,
     * so nothing needs to carry over between calls.
     */
    private final GetListUsersPlaylistsNodeSettings nodeSettings = new GetListUsersPlaylistsNodeSettings();

        private JTextField userId;
    
        private JSpinner limit;
        
        /**
         * Controls whether the limit spinner is editable; the model adds the limit query parameter
         * only when this is selected.
         */
        private JCheckBox limitEnabled;
        
        private JSpinner offset;
        
        private JCheckBox offsetEnabled;
        

    /**
     * Lists the entries of the settings' MAPPERS array; only the identifier of the selected entry
     * is stored.
     */
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * New pane for configuring the GetListUsersPlaylists node.
     */
    GetListUsersPlaylistsNodeDialog() {
        addTab("Options", createOptionsPanel());
    }


    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // One constraints object is reused for every cell, so each row resets gridx, weightx, fill
        // and anchor before adding its label; otherwise the previous row's input-column values
        // would stretch the label.
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;

                        // row "Path Segments"  > start grid row
                c.gridx = 0;
                c.weightx = 0;
                c.fill = GridBagConstraints.NONE;
                c.anchor = GridBagConstraints.EAST;
                final LabelButton userIdLabel = new LabelButton("User Id:");
                panel.add(userIdLabel, c);

                c.gridx++;
                c.anchor = GridBagConstraints.WEST;
                // An empty placeholder fills the checkbox column so the text field lines up with
                // the spinners below.
                panel.add(new JLabel(""), c);

                c.gridx++;
                c.weightx = 1;
                c.fill = GridBagConstraints.HORIZONTAL;
                userId = new JTextField(30);
                panel.add(userId, c);            // row "Path Segments"  < end grid row
                    
                        // row "limit"  > start grid row
                c.gridy++;
                c.gridx = 0;
                c.weightx = 0;
                c.fill = GridBagConstraints.NONE;
                c.anchor = GridBagConstraints.EAST;
                final LabelButton limitLabel = new LabelButton( "Limit:");
                panel.add(limitLabel, c);

                c.gridx++;
                c.anchor = GridBagConstraints.WEST;
                limitEnabled = new JCheckBox();
                // Clicking the checkbox fires an action event, so the spinner's enabled state
                // follows it directly.
                limitEnabled.addActionListener(e -> updateComponents());
                // setSelected on a Swing button does not fire an ActionEvent, so a click on the
                // label must flip the checkbox and call updateComponents itself.
                limitLabel.addActionListener(e -> {
                    limitEnabled.setSelected(!limitEnabled.isSelected());
                    updateComponents();
                });
                panel.add(limitEnabled, c);

                c.gridx++;
                c.weightx = 1;
                c.fill = GridBagConstraints.HORIZONTAL;
                // Starts at 20 and steps by 1 within 1..50; the spinner model rejects values
                // outside that range, and validateSettings does not check it.
                limit = new JSpinner(new SpinnerNumberModel(GetListUsersPlaylistsNodeSettings.LIMIT_DEFAULT_VALUE,
                    GetListUsersPlaylistsNodeSettings.LIMIT_MINIMUM_VALUE,
                    GetListUsersPlaylistsNodeSettings.LIMIT_MAXIMUM_VALUE,
                    Integer.valueOf(1)));
                panel.add(limit, c);            // row "limit"  < end grid row
                    
                        // row "offset"  > start grid row
                c.gridy++;
                c.gridx = 0;
                c.weightx = 0;
                c.fill = GridBagConstraints.NONE;
                c.anchor = GridBagConstraints.EAST;
                final LabelButton offsetLabel = new LabelButton( "Offset:");
                panel.add(offsetLabel, c);

                c.gridx++;
                c.anchor = GridBagConstraints.WEST;
                offsetEnabled = new JCheckBox();
                offsetEnabled.addActionListener(e -> updateComponents());
                offsetLabel.addActionListener(e -> {
                    offsetEnabled.setSelected(!offsetEnabled.isSelected());
                    updateComponents();
                });
                panel.add(offsetEnabled, c);

                c.gridx++;
                c.weightx = 1;
                c.fill = GridBagConstraints.HORIZONTAL;
                // Minimum and maximum are both null, which SpinnerNumberModel treats as no bound,
                // so only the default 0 and the step of 1 apply.
                offset = new JSpinner(new SpinnerNumberModel(GetListUsersPlaylistsNodeSettings.OFFSET_DEFAULT_VALUE,
                    GetListUsersPlaylistsNodeSettings.OFFSET_MINIMUM_VALUE,
                    GetListUsersPlaylistsNodeSettings.OFFSET_MAXIMUM_VALUE,
                    Integer.valueOf(1)));
                panel.add(offset, c);            // row "offset"  < end grid row
                    
        // row "Result Format"  > start grid row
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
        resultFormat = new JComboBox<>(GetListUsersPlaylistsNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        // row "Result Format"  < end grid row
        c.gridy++;

        return panel;
    }

            /**
             * Enables each spinner only while its checkbox is selected; a disabled spinner keeps
             * its value, which is still saved but not sent with the request.
             */
            private void updateComponents() {
            
            limit.setEnabled(limitEnabled.isSelected());
            
            
            offset.setEnabled(offsetEnabled.isSelected());
            
        }
    
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
            
                    nodeSettings.userId(userId.getText());
            
                    // The spinner models hold Integer values, so the cast matches what getValue
                    // returns.
                    nodeSettings.limit((Integer) limit.getValue());
            
                    nodeSettings.limitEnabled(limitEnabled.isSelected());
            
                    nodeSettings.offset((Integer) offset.getValue());
            
                    nodeSettings.offsetEnabled(offsetEnabled.isSelected());
        
        // getResponseMapper later resolves this identifier back to the same element of MAPPERS.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // make sure all parameters are contained in the node settings.
        nodeSettings.validateSettings();

        // actually store settings.
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        // The holder is loaded first, so missing keys fall back to its defaults before any widget
        // is touched.
        nodeSettings.loadSettingsFrom(settings);
        
        userId.setText(nodeSettings.userId());
        
        limit.setValue(nodeSettings.limit());
        
        limitEnabled.setSelected(nodeSettings.limitEnabled());
        
        offset.setValue(nodeSettings.offset());
        
        offsetEnabled.setSelected(nodeSettings.offsetEnabled());
        
        // The match succeeds because getResponseMapper returns an element of the same MAPPERS
        // array the combo box was built from.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        // Needed because setSelected above changes the checkboxes without firing their listeners.
        updateComponents();
    }

}
