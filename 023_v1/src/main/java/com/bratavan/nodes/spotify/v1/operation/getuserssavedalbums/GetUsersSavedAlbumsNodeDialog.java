/*
 * Builds the node's single options tab and copies values between its Swing widgets and a
 * GetUsersSavedAlbumsNodeSettings object. Limit, offset and market each get a clickable label, an
 * enable checkbox and an editor, while result format is chosen from the settings' MAPPERS.
 * loadSettingsFrom fills the widgets and then syncs which editors are enabled. saveSettingsTo
 * writes every widget back, validates and serializes.
 */
package com.bratavan.nodes.spotify.v1.operation.getuserssavedalbums;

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
 * <code>NodeDialog</code> for the GetUsersSavedAlbums node.
 *
 */
class GetUsersSavedAlbumsNodeDialog extends NodeDialogPane {

    /**
     * Scratch settings object shared by load and save; each call overwrites every field before it
     * is read.
     */
    private final GetUsersSavedAlbumsNodeSettings nodeSettings = new GetUsersSavedAlbumsNodeSettings();

    private JCheckBox limitEnabled;

    private JSpinner limit;

    private JCheckBox offsetEnabled;

    private JSpinner offset;

    private JCheckBox marketEnabled;

    private JTextField market;

    private JComboBox<ResponseMapper> resultFormat;

    GetUsersSavedAlbumsNodeDialog() {
        super();

        final var optionsPanel = createOptionsPanel();
        addTab("Options", optionsPanel);
    }

    /**
     * Lays out a four-row grid: column 0 holds a right-aligned label, column 1 an enable checkbox,
     * and column 2 the editor, which alone has weightx 1 and horizontal fill so it takes the extra
     * width. One GridBagConstraints object is mutated cell by cell, so each row resets gridx,
     * weightx, fill and anchor first; dropping a reset would carry the previous row's stretch into
     * the next label.
     */
    private Component createOptionsPanel() {
        final var optionsPanel = new JPanel(new GridBagLayout());
        optionsPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        final var c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;
        {
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.LINE_END;
            final LabelButton label = new LabelButton("Limit:");
            optionsPanel.add(label, c);

            c.gridx++;
            c.anchor = GridBagConstraints.LINE_START;
            limitEnabled = new JCheckBox();
            // A user click on the box fires an action event, so the editor follows at once.
            limitEnabled.addActionListener(e -> updateComponents());
            // Clicking the label flips the checkbox in code; setSelected fires no action event, so
            // updateComponents has to be called here too.
            label.addActionListener(e -> {
                limitEnabled.setSelected(!limitEnabled.isSelected());
                updateComponents();
            });
            optionsPanel.add(limitEnabled, c);

            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            // Starts at 20 and is bounded to 1..50 with step 1, so the dialog can only produce
            // limits in that range.
            limit = new JSpinner(new SpinnerNumberModel(
                    GetUsersSavedAlbumsNodeSettings.LIMIT_DEFAULT_VALUE,
                    GetUsersSavedAlbumsNodeSettings.LIMIT_MINIMUM_VALUE,
                    GetUsersSavedAlbumsNodeSettings.LIMIT_MAXIMUM_VALUE,
                    Integer.valueOf(1)));
            optionsPanel.add(limit, c);
        }

        c.gridy++;
        {
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.LINE_END;
            final LabelButton label = new LabelButton("Offset:");
            optionsPanel.add(label, c);

            c.gridx++;
            c.anchor = GridBagConstraints.LINE_START;
            offsetEnabled = new JCheckBox();
            offsetEnabled.addActionListener(e -> updateComponents());
            label.addActionListener(e -> {
                offsetEnabled.setSelected(!offsetEnabled.isSelected());
                updateComponents();
            });
            optionsPanel.add(offsetEnabled, c);

            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            // Null minimum and maximum mean SpinnerNumberModel applies no bound, so any int can be
            // entered, starting from 0.
            offset = new JSpinner(new SpinnerNumberModel(
                    GetUsersSavedAlbumsNodeSettings.OFFSET_DEFAULT_VALUE,
                    GetUsersSavedAlbumsNodeSettings.OFFSET_MINIMUM_VALUE,
                    GetUsersSavedAlbumsNodeSettings.OFFSET_MAXIMUM_VALUE,
                    Integer.valueOf(1)));
            optionsPanel.add(offset, c);
        }

        c.gridy++;
        {
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.LINE_END;
            final LabelButton label = new LabelButton("Market:");
            optionsPanel.add(label, c);

            c.gridx++;
            c.anchor = GridBagConstraints.LINE_START;
            marketEnabled = new JCheckBox();
            marketEnabled.addActionListener(e -> updateComponents());
            label.addActionListener(e -> {
                marketEnabled.setSelected(!marketEnabled.isSelected());
                updateComponents();
            });
            optionsPanel.add(marketEnabled, c);

            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            market = new JTextField(30);
            optionsPanel.add(market, c);
        }

        c.gridy++;
        {
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.LINE_END;
            optionsPanel.add(new LabelButton("Result Format:"), c);

            c.gridx++;
            c.anchor = GridBagConstraints.LINE_START;
            // Empty placeholder in the checkbox column keeps the combo box in column 2, in line
            // with the other editors.
            optionsPanel.add(new JLabel(""), c);

            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            resultFormat = new JComboBox<>(GetUsersSavedAlbumsNodeSettings.MAPPERS);
            resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
            optionsPanel.add(resultFormat, c);
        }

        c.gridy++;

        return optionsPanel;
    }

    /**
     * Disabling an editor keeps its value, so switching a parameter off and on again restores it.
     */
    private void updateComponents() {
        limit.setEnabled(limitEnabled.isSelected());
        offset.setEnabled(offsetEnabled.isSelected());
        market.setEnabled(marketEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // Values are stored even when their checkbox is off; the enable flags alone decide what
        // reaches the request.
        nodeSettings.limit((int) limit.getValue());
        nodeSettings.limitEnabled(limitEnabled.isSelected());
        nodeSettings.offset((int) offset.getValue());
        nodeSettings.offsetEnabled(offsetEnabled.isSelected());
        nodeSettings.market(market.getText());
        nodeSettings.marketEnabled(marketEnabled.isSelected());
        // Only the chosen mapper's identifier string is persisted; getResponseMapper resolves it
        // back to a mapper.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validating before serializing makes an empty result format abort the save with
        // InvalidSettingsException.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);

        limit.setValue(nodeSettings.limit());
        limitEnabled.setSelected(nodeSettings.limitEnabled());
        offset.setValue(nodeSettings.offset());
        offsetEnabled.setSelected(nodeSettings.offsetEnabled());
        market.setText(nodeSettings.market());
        marketEnabled.setSelected(nodeSettings.marketEnabled());
        // getResponseMapper returns an element of MAPPERS, the same objects the combo was built
        // from, so the matching entry is selected.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        // The setSelected calls above fire no action events, so editor enablement is synced once
        // here after all values are set.
        updateComponents();
    }
}
