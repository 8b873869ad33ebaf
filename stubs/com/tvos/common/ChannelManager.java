/* Stand-in for the TV middleware (com.tvos), which is not served: a tuner is a device.
 * It holds the programs it is given (addProgram), as a scan would have stored them. */
package com.tvos.common;

import com.tvos.common.exception.TvCommonException;
import com.tvos.common.vo.ProgramInfo;
import com.tvos.common.vo.ProgramInfoQueryCriteria;
import com.tvos.common.vo.TvOsType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChannelManager {

    private final List<ProgramInfo> programs = new CopyOnWriteArrayList<>();

    /** Stores a program in the channel database. */
    public void addProgram(ProgramInfo program) {
        programs.add(program);
    }

    /** Empties the channel database. */
    public void clearPrograms() {
        programs.clear();
    }

    public int getProgramCount(TvOsType.EnumProgramCountType type) throws TvCommonException {
        return programs.size();
    }

    /** The program at the criteria's database index. */
    public ProgramInfo getProgramInfo(ProgramInfoQueryCriteria criteria, TvOsType.EnumProgramInfoType type)
            throws TvCommonException {
        if (criteria.queryIndex < 0 || criteria.queryIndex >= programs.size()) {
            throw new TvCommonException("no program at index " + criteria.queryIndex);
        }
        return programs.get(criteria.queryIndex);
    }
}
