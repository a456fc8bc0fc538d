/*
 * Builds the node's settings dialog: one Options tab with a three-column grid holding a list id
 * spinner, a JSON body editor and a result format drop-down. The dialog keeps its own
 * UpdateListNodeSettings instance as a buffer. Loading reads the stored settings into it and then
 * into the widgets. Saving copies the widget values back into it, validates them and writes them
 * out. Each row follows the same pattern: a right-aligned label, an empty gap label, then an input
 * that stretches horizontally.
 */
package com.bratavan.nodes.brevo.v3.operation.updatelist;

import com.bratavan.nodes.brevo.v3.LabelButton;
import com.bratavan.nodes.brevo.v3.ResponseMapper;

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

class UpdateListNodeDialog extends NodeDialogPane {
    /**
     * Sits between the widgets and the stored settings; both save and load pass through it, so its
     * fields match whichever of the two ran last.
     */
    private final UpdateListNodeSettings nodeSettings = new UpdateListNodeSettings();

    private JSpinner listId;
    private RTextScrollPane body;
    private JComboBox<ResponseMapper> resultFormat;

    UpdateListNodeDialog() {
        super();
        addTab("Options", createOptionsPanel());
    }

    /**
     * Reuses one GridBagConstraints object for every cell. Each row resets gridx to 0 and advances
     * gridy, and weightx and fill are set per column, so only the third column grows in width.
     */
    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10,
                10));

        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        // GridBagConstraints (gridx, gridy) start at (0, 0)
        c.gridy = 0;
        c.gridx = 0;

        // The label column takes no extra width and is anchored toward the gap column on its
        // right.
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        LabelButton listIdLabel = new LabelButton("List Id:");
        panel.add(listIdLabel, c);

        // advance x using gap filler
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The empty label fills column 1, so every input lands in column 2 and all rows line up.
        panel.add(new JLabel(""), c);

        // list id spinner
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The null minimum and maximum from the settings leave the spinner unbounded. With a step
        // of 1, each arrow click changes the id by one.
        listId = new JSpinner(new SpinnerNumberModel(
            UpdateListNodeSettings.LIST_ID_DEFAULT_VALUE,
            UpdateListNodeSettings.LIST_ID_MINIMUM_VALUE,
            UpdateListNodeSettings.LIST_ID_MAXIMUM_VALUE,
            Integer.valueOf(1)
        ));
        panel.add(listId, c);

        // body label
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        LabelButton bodyLabel = new LabelButton("Body:");
        panel.add(bodyLabel, c);

        // advance x using gap filler
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        // body text area
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;

        // The body is edited with JSON highlighting and code folding. The scroll pane wraps this
        // text area, and save and load reach it through getTextArea().
        RSyntaxTextArea bodyTextArea = new RSyntaxTextArea();
        bodyTextArea.setCodeFoldingEnabled(true);
        bodyTextArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
        bodyTextArea.setAntiAliasingEnabled(true);

        body = new RTextScrollPane(bodyTextArea);
        // The fixed preferred size gives the editor a usable height, since no row in this grid has
        // vertical weight.
        body.setPreferredSize(new Dimension(400,300));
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

        // The choices are the shared mapper array from the settings, shown through the mapper's
        // own cell renderer.
        resultFormat = new JComboBox<>(UpdateListNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    private void updateComponents() {

    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // The spinner's value is unboxed from Integer; the Integer default and Integer step keep
        // the model producing integers.
        nodeSettings.listId((int) listId.getValue());
        nodeSettings.body(body.getTextArea().getText());
        // Only the mapper's identifier string is stored; getResponseMapper later resolves it back
        // to a mapper.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        // Settings are loaded first, so missing keys fall back to their defaults before the
        // widgets are filled.
        nodeSettings.loadSettingsFrom(settings);
        listId.setValue(nodeSettings.listId());
        body.getTextArea().setText(nodeSettings.body());
        // Selecting the resolved mapper matches an entry in the combo box, because both come from
        // the same MAPPERS array.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }

}
