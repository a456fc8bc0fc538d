/*
 * Swing options pane for the delete node that lays out an id spinner and a result-format combo
 * box. It moves their values to and from a private LawBooksDeleteNodeSettings instance.
 * loadSettingsFrom reads stored settings into that instance and then into the widgets;
 * saveSettingsTo goes the other way and validates before writing.
 */
package com.bratavan.nodes.openlegaldata.de.operation.lawbooksdelete;

import com.bratavan.nodes.openlegaldata.de.LabelButton;
import com.bratavan.nodes.openlegaldata.de.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * <code>NodeDialog</code> for the "Delete Law Books" node.
 *
 */
class LawBooksDeleteNodeDialog extends NodeDialogPane {

    /**
     * Go-between for widgets and NodeSettings; both load and save overwrite its id and result
     * format, so it carries nothing between calls.
     */
    private final LawBooksDeleteNodeSettings nodeSettings = new LawBooksDeleteNodeSettings();

    private JSpinner id;
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * New pane for configuring LawBooksDeleteNode node dialog.
     */
    LawBooksDeleteNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Builds a three-column grid: a right-aligned label in column 0, an empty label filling column
     * 1, and the value widget in column 2, which alone takes extra width. One GridBagConstraints
     * object is reused, so each row resets gridx, weightx, fill and anchor before adding.
     */
    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;
        {
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            LabelButton idLabel = new LabelButton("Id:");
            panel.add(idLabel, c);
            {
                c.gridx += 1;
                c.anchor = GridBagConstraints.WEST;
                panel.add(new JLabel(""), c);
                c.gridx++;
                c.weightx = 1;
                c.fill = GridBagConstraints.HORIZONTAL;
                // Null minimum and maximum leave the spinner unbounded; it starts at the settings
                // default of 0 and steps by 1.
                id = new JSpinner(new SpinnerNumberModel(LawBooksDeleteNodeSettings.ID_DEFAULT_VALUE, LawBooksDeleteNodeSettings.ID_MINIMUM_VALUE, LawBooksDeleteNodeSettings.ID_MAXIMUM_VALUE, Integer.valueOf(1)));
                panel.add(id, c);
            }
        }
        {
            c.gridy += 1;
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            panel.add(new LabelButton("Result Format:"), c);
            {
                c.gridx += 1;
                c.anchor = GridBagConstraints.WEST;
                panel.add(new JLabel(""), c);
                c.gridx += 1;
                c.weightx = 1;
                c.fill = GridBagConstraints.HORIZONTAL;
                resultFormat = new JComboBox<>(LawBooksDeleteNodeSettings.MAPPERS);
                // The renderer draws each ResponseMapper entry rather than its toString.
                resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
                panel.add(resultFormat, c);
            }
        }
        c.gridy++;

        return panel;
    }

    /**
     * No widget depends on another here, yet loadSettingsFrom still calls it after filling them.
     */
    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.id((int) id.getValue());
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // Validation runs before anything is written, so an empty result format throws
        // InvalidSettingsException instead of being saved.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);

        id.setValue(nodeSettings.id());
        // getResponseMapper throws NoSuchElementException if the stored format matches no entry of
        // MAPPERS.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        updateComponents();
    }

}
